/*
 * Checks that /neachat subcommands behave as absent for players who lack their permission node,
 * and that the neaworldchat.* twins and the neachat.admin umbrella grant them. Each test starts a
 * fresh TestServer in the temporary folder and drives it with console lines: "join", "perm" and
 * "give" set up players, "Name: /cmd" runs a command as that player, and "tab" or "hand" print
 * suggestions or the held item. The assertions then read the printed output.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command tree: a subcommand without its node is not there; the neaworldchat.* twins and neachat.admin grant it. */
class PermissionRulesTest {
    @TempDir
    File dir;

    private static final String UNKNOWN = "<red>Unknown or incomplete command";

    @Test
    void aSubcommandWithoutItsNodeDoesNotExist() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Bob", "give Bob stick");
        // Each gated subcommand must give the same reply as a command that does not exist at all,
        // not a permission error.
        for (String sub : new String[] {"reload", "info", "sprites", "itemname X", "itemlore"}) {
            String out = s.run("Bob: /neachat " + sub);
            assertTrue(out.startsWith("[Bob] " + UNKNOWN), out);
        }
        // Tab completion after "/neachat " offers only "copy", so subcommands without a node are
        // hidden from suggestions too.
        assertEquals("[Bob tab] copy", line(s.run("tab Bob /neachat "), "Bob tab"));
        // The bare command still prints its help header for a player with no admin nodes.
        assertTrue(s.run("Bob: /neachat").contains("NeaChat-Free</gold></bold> <dark_gray>— Comandos:"));
        // A single node grants only its own subcommand: with neachat.admin.reload, info is still
        // unknown.
        s.run("perm Bob neachat.admin.reload");
        assertTrue(s.run("Bob: /neachat info").startsWith("[Bob] " + UNKNOWN));
    }

    @Test
    void twinsAndTheAdminUmbrellaGrantSubcommands() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Carl", "perm Carl neaworldchat.admin.reload", "join Nea", "perm Nea neaworldchat.admin",
                "join Ana", "perm Ana neachat.admin", "give Ana stick", "join Ivy", "perm Ivy neaworldchat.itemlore", "give Ivy stick");
        // Carl holds only neaworldchat.admin.reload, yet reload works through the /nchat alias.
        assertTrue(s.run("Carl: /nchat reload").contains("Configuración recargada correctamente."));
        assertTrue(s.run("Nea: /neaworldchat info").contains("Formatos cargados"));
        assertTrue(s.run("Ana: /neachat sprites").contains("CATÁLOGO DE SPRITES"));
        String out = s.run("Ana: /neachat itemname &bSword", "Ana: /neachat itemlore add lore", "hand Ana");
        assertTrue(out.contains("[Ana hand] STICK | <aqua>Sword | lore"), out);
        // Ivy's itemlore node lets her set the lore, so the hand line shows an empty name and lore
        // "hi", while itemname stays unknown to her.
        out = s.run("Ivy: /nwchat itemlore set hi", "hand Ivy", "Ivy: /neachat itemname X");
        assertTrue(out.contains("[Ivy hand] STICK |  | hi") && out.contains("[Ivy] " + UNKNOWN), out);
    }
}
