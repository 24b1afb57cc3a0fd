/*
 * Runs one end-to-end scenario per plugin job on a server whose data folder is a temporary
 * directory, starting from the default resource files unless a test writes one first. Each
 * scenario scripts joins, permissions, items, money, chat, commands and tab completion, and
 * inspects the lines each recipient receives. The expected counts rest on the default formats,
 * emojis and sprite atlases.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.count;
import static com.renrovio.chat.TestServer.line;
import static com.renrovio.chat.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Un test por trabajo de JOBS.md: su camino principal, en el servidor stand-in. */
class JobsTest {

    /**
     * The plugin's message prefix in MiniMessage; it comes before replies to players and to the
     * console.
     */
    private static final String PREFIX = "<gradient:#4D91FF:#78ABFF><bold>NChat</bold></gradient> <dark_gray>»</dark_gray> ";

    @TempDir
    File dir;

    @Test
    void enableWritesFilesLoadsAndRegisters() throws Exception {
        // A config.yml written beforehand is kept byte for byte, while the other default files are
        // created beside it.
        TestServer.write(dir, "config.yml", "chat-event-priority: HIGH\n");
        TestServer s = new TestServer(dir);
        String log = s.enableLog;
        for (String f : new String[] {"config.yml", "formats.yml", "emojis.yml", "player_settings.yml",
                "lang/es_CO.yml", "lang/en_US.yml", "lang/pt_BR.yml"}) {
            assertTrue(s.dataFile(f).isFile(), f);
        }
        assertEquals("chat-event-priority: HIGH\n", Files.readString(s.dataFile("config.yml").toPath()));
        // These default counts are what later tests rely on: 109 sprites in the items atlas, 17
        // emojis and 3 formats.
        assertTrue(log.contains("Atlas 'items' cargado: 109 sprites"), log);
        assertTrue(log.contains("Emojis cargados exitosamente: §f17 emojis."), log);
        assertTrue(log.contains("Hook de PlaceholderAPI registrado") && log.contains("Hook de Vault registrado")
                && log.contains("Hook de Floodgate (Geyser) registrado"), log);
        assertTrue(log.contains("Chat event registrado con prioridad: §fHIGH"), log);
        assertTrue(log.contains("habilitado! Formatos: §f3"), log);
        String out = s.run("console: /neachat info");
        assertTrue(out.contains("Formatos cargados: <white>3"), out); // comandos registrados, idioma es_CO
    }

    @Test
    void chatLineUsesFirstPermittedFormat() throws Exception {
        TestServer s = new TestServer(dir);
        // Ana holds the VIP and staff permissions and gets the staff format: its hover, /help
        // click and #AABBCC chat colour, with no [VIP] tag.
        String out = s.run("join Ana", "perm Ana neachat.format.vip", "perm Ana neachat.format.staff", "Ana: hola");
        String ana = line(out, "CONSOLE");
        assertTrue(ana.contains("<click:run_command:'/help'><hover:show_text:'<red>Equipo del servidor</red><br>"), ana);
        assertTrue(ana.contains("<click:suggest_command:'/msg Ana'><hover:show_text:'<gray>Jugador: <white>Ana'>Ana"), ana);
        assertTrue(ana.endsWith("<#AABBCC>hola") && !ana.contains("[VIP]"), ana);

        // Vi holds only VIP and gets that format, with %player_name% resolved in its tooltip and
        // yellow as its chat colour.
        out = s.run("join Vi", "perm Vi neachat.format.vip", "Vi: yo");
        String vi = line(out, "CONSOLE");
        assertTrue(vi.contains("<click:open_url:'https://example.com/tienda'>"), vi);
        assertTrue(vi.contains("Jugador: <white>Vi</white>"), vi); // %player_name% por PlaceholderAPI
        assertTrue(vi.endsWith("<yellow>yo"), vi);

        // Steve has no format permission and gets the default format. His &c becomes <red> and his
        // own <bold> tag is kept, so the default config lets players use both.
        out = s.run("join Steve", "Steve: hola &cmundo <bold>fuerte");
        String steve = line(out, "CONSOLE");
        assertTrue(steve.startsWith("[CONSOLE] <gray><click:copy_to_clipboard:'Steve'><hover:show_text:"
                + "'<gray>Clic para copiar el nombre'>Steve</hover></click></gray><dark_gray> » </dark_gray>"), steve);
        assertTrue(steve.endsWith("<white>hola <red>mundo <bold>fuerte"), steve);
    }

    @Test
    void bedrockAndOldClientsGetLineWithoutSpritesHoverClickOrFonts() throws Exception {
        TestServer s = new TestServer(dir);
        // Bob joins as a Bedrock player and Old as an old client; Steve's message holds a font
        // tag, an emoji and the item trigger.
        String out = s.run("join Ana", "join Bob bedrock", "join Old old", "join Steve", "perm Steve neachat.emojis",
                "perm Steve neachat.item", "give Steve diamond", "money Steve 50000",
                "Steve: <font:uniform>A</font> hola :apple: y \"item\"");
        for (String who : new String[] {"Bob", "Old"}) {
            String l = line(out, who);
            // For those two, each unsupported piece becomes □: one for the font text, one for the
            // emoji and three for the item, whose display is its sprite between two warning
            // sprites. No sprite, click or hover is left.
            assertEquals("[" + who + "] Steve » □ hola □ y □□□ ", MiniMessage.miniMessage().stripTags(l), out);
            assertFalse(l.contains("<sprite") || l.contains("<click") || l.contains("<hover"), l);
        }
        // Java players and the console keep the full markup.
        for (String who : new String[] {"Ana", "CONSOLE"}) {
            String l = line(out, who);
            assertTrue(l.contains("<click:copy_to_clipboard:'Steve'>") && l.contains("<font:uniform>A")
                    && l.contains("<sprite:'minecraft:items':'minecraft:item/apple'/>"), out);
        }
    }

    @Test
    void emojisInChatBecomeSprites() throws Exception {
        TestServer s = new TestServer(dir);
        // The bare word bread is replaced as well as :apple:. Each sprite suggests its :keyword:
        // on click and names it on hover.
        String l = line(s.run("join Steve", "perm Steve neachat.emojis", "Steve: :apple: y bread"), "CONSOLE");
        for (String k : new String[] {"apple", "bread"}) {
            assertTrue(l.contains("<click:suggest_command:':" + k + ":'><hover:show_text:'<!italic><#A4B0BE>Emoji: "
                    + "<#FFA502>:" + k + ":'><sprite:'minecraft:items':'minecraft:item/" + k + "'/>"), l);
        }
    }

    @Test
    void itemsAdderPlaceholdersAreResolved() throws Exception {
        TestServer s = new TestServer(dir);
        String l = line(s.run("join Steve", "Steve: rey :crown: y :coin:"), "CONSOLE");
        // ItemsAdder keywords become the private-use characters that its hook returns.
        assertTrue(l.endsWith("<white>rey \uE001 y \uE002"), l);
    }

    @Test
    void itemDisplayShowsHeldItemAndCharges() throws Exception {
        TestServer s = new TestServer(dir);
        // The balance of 30000 covers the default cost of 20000, so the charge goes through and
        // the sender is told.
        String out = s.run("join Steve", "perm Steve neachat.item", "give Steve diamond_sword",
                "money Steve 30000", "Steve: mira «item»");
        assertTrue(out.contains("[Steve] " + PREFIX + "<gray>Se te cobraron <gold>20,000</gold> por mostrar tu ítem."), out);
        String l = line(out, "CONSOLE");
        // The held item appears as a show_item hover around its sprite, with the same
        // warning-button sprite on both sides.
        String side = "<hover:show_item:diamond_sword><sprite:'minecraft:gui':'minecraft:dialog/warning_button'/></hover>";
        assertTrue(l.contains("<white>mira </white>" + side + "<white><hover:show_item:diamond_sword>"
                + "<sprite:'minecraft:items':'minecraft:item/diamond_sword'/></hover></white>" + side), l);
        // se cobró de verdad: quedan 10,000
        out = s.run("Steve: otra vez \"item\"");
        // The 10,000 left is below the 20,000 cost, so the second attempt is refused.
        assertTrue(out.contains("Saldo: <white>10,000</white>, costo: <white>20,000</white>"), out);
    }

    @Test
    void neachatShowsHelp() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("join Steve", "Steve: /neachat", "Steve: /nwchat");
        // /neachat and its alias /nwchat each print the help once.
        assertEquals(2, count(out, "NeaChat-Free</gold></bold> <dark_gray>— Comandos:"), out);
        assertEquals(2, count(out, "/neachat itemlore    <dark_gray>- <white>Editar lore del ítem (add/set/clear)"), out);
    }

    @Test
    void reloadRereadsConfigLanguageAndEmojis() throws Exception {
        TestServer s = new TestServer(dir);
        // Both files are rewritten in the live data folder before the reload rereads them. The log
        // line stays in Spanish, while the reply switches to en_US.
        TestServer.write(dir, "config.yml", "language: en_US\n");
        TestServer.write(dir, "emojis.yml", "emojis:\n  apple: \"<sprite:items:item/apple>\"\n");
        String out = s.run("console: /neachat reload");
        assertTrue(out.contains("Emojis cargados exitosamente: §f1 emojis."), out);
        assertTrue(out.contains("Configuración recargada. Formatos: 3"), out);
        assertTrue(out.contains("[CONSOLE] " + PREFIX + "<green>Configuration reloaded successfully."), out);
    }

    @Test
    void infoShowsVersionCountsAndHooks() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("console: /neachat info");
        // The 180 sprites span all atlases, of which items alone holds 109.
        for (String part : new String[] {"<gold><bold>RenrovioChat</bold> <gray>v1.0.0", "Formatos cargados: <white>3",
                "PlaceholderAPI: <green>Conectado", "LuckPerms: <green>Conectado", "Floodgate (Bedrock): <green>Conectado",
                "ItemsAdder (emojis): <green>Conectado", "Sprites cargados: <white>180", "Emojis cargados: <white>17"}) {
            assertTrue(out.contains(part), part + "\n" + out);
        }
    }

    @Test
    void spritesListsAtlasesPagesFiltersAndSuggests() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("console: /neachat sprites");
        assertTrue(out.contains("<click:run_command:'/nwchat sprites items'>") && out.contains("<white>109 sprites"), out);

        out = s.run("console: /neachat sprites items");
        // The items atlas shows 80 entries on the first of its two pages.
        assertEquals(80, count(out, "<click:copy_to_clipboard:'<sprite:items:"), out);
        assertTrue(out.contains("<hover:show_text:\"<bold><gold>apple</gold></bold><br><gray>Ruta: <white>item/apple"), out);
        assertTrue(out.contains("<click:run_command:'/nwchat sprites items 2'>") && out.contains("Pág <white>1<gray>/<white>2"), out);

        // The filter heart leaves 9 gui sprites, all under hud/heart/.
        out = s.run("console: /neachat sprites gui heart");
        assertEquals(9, count(out, "<click:copy_to_clipboard:'<sprite:gui:hud/heart/"), out);
        assertTrue(out.contains("filtro: <white>heart"), out);

        // With neachat.admin, the first request lists atlas names and the second completes sprite
        // names by prefix. substring(12) drops the '[Steve tab] ' label before the names are
        // split.
        out = s.run("join Steve", "perm Steve neachat.admin", "tab Steve /neachat sprites ",
                "tab Steve /neachat sprites items diamond_s");
        // el orden de los atlas no está definido (Map.ofEntries)
        assertEquals(Set.of("gui", "items", "blocks"),
                Set.of(line(out, "Steve tab").substring(12).split(" ")), out);
        assertTrue(out.contains("[Steve tab] diamond_shovel diamond_sword\n"), out);
    }

    @Test
    void itemnameRenamesHeldItem() throws Exception {
        TestServer s = new TestServer(dir);
        // &6 becomes <gold> and the typed <bold> stays. The hand action prints material, name and
        // lore separated by ' | '.
        String out = s.run("join Steve", "perm Steve neachat.itemname", "give Steve diamond_sword",
                "Steve: /neachat itemname &6Espada <bold>legendaria", "hand Steve");
        assertTrue(out.contains("<green>✔ Nombre del ítem actualizado."), out);
        assertTrue(out.contains("[Steve hand] DIAMOND_SWORD | <gold>Espada <bold>legendaria | \n"), out);
    }

    @Test
    void itemloreAddsSetsAndClearsLore() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("join Steve", "perm Steve neachat.itemlore", "give Steve diamond_sword",
                "Steve: /neachat itemlore add &auno", "Steve: /neachat itemlore add <red>dos", "hand Steve");
        // Two adds make two lore lines, which hand joins with ' / '. set replaces them with one
        // line and clear empties them.
        assertTrue(out.contains("(total: <white>2<gray> líneas)"), out);
        assertTrue(out.contains("[Steve hand] DIAMOND_SWORD |  | <green>uno / <red>dos\n"), out);
        out = s.run("Steve: /neachat itemlore set tres", "hand Steve");
        assertTrue(out.contains("[Steve hand] DIAMOND_SWORD |  | tres\n"), out);
        out = s.run("Steve: /neachat itemlore clear", "hand Steve", "Steve: /neachat itemlore");
        assertTrue(out.contains("[Steve hand] DIAMOND_SWORD |  | \n"), out);
        // Without an action, the subcommand prints its usage.
        assertTrue(out.contains("<gold>itemlore <dark_gray>- <gray>add <white>\\<texto>"), out);
    }

    @Test
    void copyShowsSoundTitleAndPrompt() throws Exception {
        TestServer s = new TestServer(dir);
        // Copy plays a sound, shows a title and sends a line with the sprite, whose click copies
        // the keyword.
        String out = s.run("join Steve", "Steve: /neachat copy apple");
        assertTrue(out.contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"), out);
        assertTrue(out.contains("[Steve title] <bold><#FFA502>¡REVISA TU CHAT! | <#A4B0BE>Haz clic en el mensaje"), out);
        assertTrue(out.contains("Haz clic para copiar el emoji: <bold><#FFA502> <white><sprite:'minecraft:items':'minecraft:item/apple'/>"
                + "</white><click:copy_to_clipboard:'apple'>"), out);
    }

    @Test
    void emojiListsTenPerPageWithLinks() throws Exception {
        TestServer s = new TestServer(dir);
        String out = s.run("join Steve", "Steve: /emoji");
        // 17 emojis at ten per page give two pages, the second with seven, and each entry copies
        // its :keyword: form.
        assertTrue(out.contains("Lista de Emojis (<yellow>1</yellow>/<yellow>2</yellow>)"), out);
        assertEquals(10, count(out, ">[Clic para copiar]"), out);
        assertTrue(out.contains("<click:copy_to_clipboard:':apple:'>"), out);
        assertTrue(out.contains("<click:run_command:'/emoji 2'>"), out);
        out = s.run("Steve: /emojis 2");
        assertEquals(7, count(out, ">[Clic para copiar]"), out);
        assertTrue(out.contains("<click:copy_to_clipboard:':warning:'>") && out.contains("<click:run_command:'/emoji 1'>"), out);
    }

    @Test
    void playerSettingsLoadOnJoinAndSaveOnQuit() throws Exception {
        TestServer.write(dir, "player_settings.yml", "players:\n  " + uuid("Steve") + ":\n    emojis-enabled: false\n");
        TestServer s = new TestServer(dir);
        // Steve's file turns emojis off, so :apple: stays text despite his permission, which shows
        // settings are loaded on join.
        String l = line(s.run("join Steve", "perm Steve neachat.emojis", "Steve: :apple:"), "CONSOLE");
        assertTrue(l.endsWith("<white>:apple:"), l);

        // Ana had no saved entry, so quitting writes her default with emojis enabled.
        s.run("join Ana", "quit Ana");
        String yml = Files.readString(s.dataFile("player_settings.yml").toPath());
        assertTrue(yml.contains("  " + uuid("Ana") + ":\n    emojis-enabled: true\n"), yml);
    }

    @Test
    void subcommandsNeedTheirPermission() throws Exception {
        TestServer s = new TestServer(dir);
        // Without permission, the subcommands are reported as unknown commands rather than
        // refused.
        String out = s.run("join Ana", "give Ana stick", "Ana: /neachat info", "Ana: /neachat itemname x");
        assertTrue(out.contains("[Ana] <red>Unknown or incomplete command: neachat info"), out);
        assertTrue(out.contains("[Ana] <red>Unknown or incomplete command: neachat itemname x"), out);
        // neachat.admin.info opens info only and neaworldchat.itemname is accepted for itemname,
        // while reload needs neachat.admin.
        out = s.run("perm Ana neachat.admin.info", "perm Ana neaworldchat.itemname",
                "Ana: /neachat info", "Ana: /neachat itemname x", "Ana: /neachat reload");
        assertTrue(out.contains("Emojis cargados: <white>17"), out);
        assertTrue(out.contains("Nombre del ítem actualizado."), out);
        assertTrue(out.contains("[Ana] <red>Unknown or incomplete command: neachat reload"), out);
        out = s.run("perm Ana neachat.admin", "Ana: /neachat reload");
        assertTrue(out.contains("[Ana] " + PREFIX + "<green>Configuración recargada correctamente."), out);
    }

    @Test
    void apiExposesPluginAndPvpEloFlag() throws Exception {
        TestServer.write(dir, "config.yml", "integrations:\n  renrovio-pvp-elo: false\n");
        TestServer s = new TestServer(dir);
        // getInstance returns the enabled plugin, and the pvp-elo flag follows config.yml and is
        // read again on reload.
        RenrovioChat api = RenrovioChat.getInstance();
        assertSame(s.plugin, api);
        assertEquals(3, api.getFormatManager().getFormatCount());
        assertEquals(17, api.getEmojiManager().getEmojiCount());
        assertFalse(api.isPvpEloIntegrationEnabled());
        TestServer.write(dir, "config.yml", "integrations:\n  renrovio-pvp-elo: true\n");
        s.run("console: /neachat reload");
        assertTrue(api.isPvpEloIntegrationEnabled());
    }
}
