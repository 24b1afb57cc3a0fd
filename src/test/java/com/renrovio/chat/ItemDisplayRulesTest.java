/*
 * Checks showing the held item in chat: the order of its refusals, how money is printed and
 * withdrawn, which sprite stands for the item, and the switch that turns it off. Each refusal
 * sends its message to the sender and removes the trigger from the line the others see.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ItemDisplayProcessor: its refusals in their order, the money format, the sprite chosen and the switch. */
class ItemDisplayRulesTest {
    @TempDir
    File dir;

    @Test
    void refusalsComeInOrderEachWithItsMessageAndACleanLine() throws Exception {
        TestServer s = new TestServer(dir, "Vault");
        s.run("join Steve");
        // With Vault absent, the refusals come in order: permission, then an empty hand, then the
        // economy, and each step adds what the previous one lacked. Straight quotes, upper-case
        // guillemets and curly quotes around mostrar all trigger it, and the removed token leaves
        // two spaces.
        String out = s.run("Steve: hi \"item\" there");
        assertTrue(line(out, "Steve").endsWith("»</dark_gray> <red>No tienes permiso para mostrar ítems en el chat."), out);
        assertTrue(line(out, "CONSOLE").endsWith("<white>hi  there"), out);

        out = s.run("perm Steve neaworldchat.item", "Steve: a «ITEMS» b");
        assertTrue(line(out, "Steve").endsWith("»</dark_gray> <red>No tienes ningún ítem en la mano."), out);
        assertTrue(line(out, "CONSOLE").endsWith("<white>a  b"), out);

        out = s.run("give Steve diamond_sword", "Steve: a “mostrar” b");
        assertTrue(line(out, "Steve").endsWith("»</dark_gray> <red>La economía no está disponible en este momento."), out);
        assertTrue(line(out, "CONSOLE").endsWith("<white>a  b"), out);
    }

    @Test
    void tooLittleMoneyShowsTruncatedGroupedSumsAndWithdrawsNothing() throws Exception {
        TestServer.write(dir, "config.yml", "item-display:\n  vault-cost: 2000000.99\n");
        TestServer s = new TestServer(dir);
        s.run("join Steve", "perm Steve neachat.item", "give Steve diamond", "money Steve 1234567.89");
        // Both sums are truncated and grouped: 1234567.89 shows as 1,234,567 and the 2000000.99
        // cost as 2,000,000.
        String refused = "<red>No tienes suficiente dinero. Saldo: <white>1,234,567</white>, costo: <white>2,000,000</white>.";
        assertTrue(s.run("Steve: \"item\" x").contains(refused));
        // A second attempt gets the same refusal and no sprite, so nothing was withdrawn.
        String out = s.run("Steve: \"item\" x");
        assertTrue(out.contains(refused) && !out.contains("sprite"), out);

        // With 2000001 the first attempt is charged. The second is refused with balance 0, because
        // withdrawing 2000000.99 leaves 0.01, which truncates to 0.
        out = s.run("money Steve 2000001", "Steve: \"item\" x", "Steve: \"item\" x");
        assertTrue(out.contains("Se te cobraron <gold>2,000,000</gold>"), out);
        assertTrue(out.contains("Saldo: <white>0</white>"), out);
    }

    @Test
    void spriteComesFromCustomItemsOrTheMaterialAndTheSwitchTurnsItOff() throws Exception {
        // custom-items keys match the material in either case. A value naming an atlas before the
        // colon uses that atlas, and one without uses items. stone and apple have no entry, so
        // their sprite comes from the material.
        TestServer.write(dir, "config.yml", """
                item-display:
                  vault-enabled: false
                  custom-items:
                    GRASS_BLOCK: "blocks:block/grass_block_side"
                    compass: "item/compass_00"
                """);
        TestServer s = new TestServer(dir, "Vault");
        s.run("join Steve", "perm Steve neachat.item");
        String out = s.run("give Steve grass_block", "Steve: \"item\"", "give Steve compass", "Steve: \"item\"",
                "give Steve stone", "Steve: \"item\"", "give Steve apple", "Steve: \"item\"");
        assertTrue(out.contains("<sprite:'minecraft:blocks':'minecraft:block/grass_block_side'/>"), out);
        assertTrue(out.contains("<sprite:'minecraft:items':'minecraft:item/compass_00'/>"), out);
        assertTrue(out.contains("<sprite:'minecraft:blocks':'minecraft:block/stone'/>"), out);
        assertTrue(out.contains("<sprite:'minecraft:items':'minecraft:item/apple'/>"), out);
        // vault-enabled false skips the economy, so no charge or refusal appears even with Vault
        // absent.
        assertTrue(!out.contains("economía") && !out.contains("cobraron"), out);

        // With the feature off, the trigger stays in the message, and a player without permission
        // gets no refusal.
        Files.writeString(s.dataFile("config.yml").toPath(), "item-display:\n  enabled: false\n");
        out = s.run("console: /neachat reload", "join Alex", "Alex: see \"item\"");
        assertTrue(out.contains("<white>see \"item\"\n") && !out.contains("permiso"), out);
    }
}
