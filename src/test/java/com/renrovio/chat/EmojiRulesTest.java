/*
 * Checks emoji replacement in chat, categories read from emojis.yml comments, /emoji paging and
 * the /neachat copy reply, on servers whose data folder is a temporary directory. Most checks
 * count the apple sprite in the console's copy of a chat line, so a count is the number of words
 * replaced. Player settings are seeded by writing player_settings.yml before the server starts.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.count;
import static com.renrovio.chat.TestServer.line;
import static com.renrovio.chat.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EmojiManager's matching, permission, player settings and categories; /emoji paging; the copy cooldown. */
class EmojiRulesTest {
    @TempDir
    File dir;

    /**
     * Tail of the sprite tag an apple emoji renders to, so counting it in a line gives how many
     * words were replaced.
     */
    private static final String APPLE = "minecraft:item/apple'/>";

    /**
     * The ' » ' check makes sure the formatted line was produced, so a zero count means no
     * replacement rather than no line at all.
     */
    private static int apples(TestServer s, String who, String text) {
        String shown = line(s.run(who + ": " + text), "CONSOLE");
        assertTrue(shown.contains(" » "), shown);
        return count(shown, APPLE);
    }

    @Test
    void matchingFollowsPermissionAndPlayerSettings() throws Exception {
        // Alex has automatic replacement off and Bob has emojis off altogether; the other players
        // keep the defaults.
        TestServer.write(dir, "player_settings.yml", "players:\n  " + uuid("Alex") + ":\n    auto-replace-emojis: false\n  "
                + uuid("Bob") + ":\n    emojis-enabled: false\n");
        TestServer s = new TestServer(dir);
        // Carl holds only the neaworldchat permission, which is accepted as well; Dan holds none.
        s.run("join Steve", "perm Steve neachat.emojis", "join Alex", "perm Alex neachat.emojis", "join Bob", "perm Bob neachat.emojis",
                "join Carl", "perm Carl neaworldchat.emojis", "join Dan");
        // Steve gets two sprites, for ':APPLE:' and 'Apple', so case is ignored, while longer
        // words and a colon on one side only stay as text.
        String text = ":APPLE: Apple applesauce pineapple apple: :apple";
        String out = s.run("Steve: " + text);
        assertEquals(2, count(line(out, "CONSOLE"), APPLE), out);
        assertTrue(line(out, "CONSOLE").contains("applesauce pineapple apple: :apple"), out);
        // With auto-replace off, one of the two replacements remains; with emojis disabled or
        // without permission, none do.
        assertEquals(1, apples(s, "Alex", text));
        assertEquals(0, apples(s, "Bob", text));
        assertEquals(2, apples(s, "Carl", text));
        assertEquals(0, apples(s, "Dan", text));
    }

    @Test
    void categoriesComeFromCommentsInsideTheSection() throws Exception {
        // The first emoji sits above any category comment and falls in Otros, and '# ── Caras /
        // Faces ──' sets Caras. The three comments above grin leave that category unchanged. blank
        // has an empty value and is not loaded, which is why three emojis are counted.
        TestServer.write(dir, "emojis.yml", """
                # Cabecera / Header
                emojis:
                  first: "<sprite:items:item/apple>"
                  # ── Caras / Faces ──
                  smile: "<sprite:items:item/bread>"
                  # [ES] Nota / note
                  # <b>tag</b> / x
                  # sin barra
                  grin: "<sprite:items:item/cake>"
                  # Vacios / Empty
                  blank: ""
                """);
        TestServer s = new TestServer(dir);
        assertTrue(s.enableLog.contains("Emojis cargados exitosamente: §f3 emojis."), s.enableLog);
        assertEquals(java.util.List.of("first=Otros", "smile=Caras", "grin=Caras"), s.plugin.getEmojiManager().getEmojiList()
                .stream().map(e -> e.keyword + "=" + e.category).toList());
    }

    @Test
    void emojiPagesClampAndLinkOnlyWhereThereIsAPage() throws Exception {
        // The default emojis.yml fills ten entries on page one and seven on page two; a page with
        // no neighbour shows that button greyed and without a link.
        TestServer s = new TestServer(dir);
        String out = s.run("console: /emoji");
        assertTrue(out.contains("(<yellow>1</yellow>/<yellow>2</yellow>)") && out.contains("<dark_gray>[« Anterior]"), out);
        assertTrue(out.contains("<click:run_command:'/emoji 2'>") && count(out, "[Clic para copiar]") == 10, out);
        // Page 9 is clamped to the last page rather than refused.
        out = s.run("console: /emojis 9");
        assertTrue(out.contains("(<yellow>2</yellow>/<yellow>2</yellow>)") && out.contains("<dark_gray>[Siguiente »]"), out);
        assertTrue(out.contains("<click:run_command:'/emoji 1'>") && count(out, "[Clic para copiar]") == 7, out);
        // Zero is rejected by the command's argument parsing before any list is built.
        out = s.run("console: /emoji 0");
        assertTrue(out.contains("Integer must not be less than 1") && !out.contains("Lista de Emojis"), out);
    }

    @Test
    void copyShowsTheTitleOncePerThreeSecondsPerPlayer() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Steve", "join Alex");
        // The first copy plays the sound and shows the title. Repeating it at once, in other case,
        // still sends the emoji with the clipboard holding the keyword as typed, but no sound or
        // title. Alex has his own cooldown and gets the title for an unknown keyword, shown as '
        // [zzz]' with no sprite. The console gets no output.
        String out = s.run("Steve: /neachat copy apple");
        assertTrue(out.contains("[Steve sound]") && out.contains("[Steve title]") && out.contains(APPLE), out);
        out = s.run("Steve: /neachat copy APPLE");
        assertTrue(!out.contains("[Steve sound]") && !out.contains("[Steve title]"), out);
        assertTrue(out.contains(APPLE) && out.contains("<click:copy_to_clipboard:'APPLE'>"), out);
        out = s.run("Alex: /neachat copy zzz");
        assertTrue(out.contains("[Alex title]") && out.contains(" [zzz]") && !out.contains("sprite"), out);
        assertEquals("", s.run("console: /neachat copy apple"));
    }

    @Test
    void settingsSurviveAQuitAndARestart() throws Exception {
        TestServer.write(dir, "player_settings.yml", "players:\n  " + uuid("Steve") + ":\n    emojis-enabled: false\n");
        TestServer s = new TestServer(dir);
        s.run("join Steve", "join Alex", "quit Steve");
        File file = s.dataFile("player_settings.yml");
        assertTrue(!YamlConfiguration.loadConfiguration(file).getBoolean("players." + uuid("Steve") + ".emojis-enabled", true));
        s.stop();
        assertTrue(YamlConfiguration.loadConfiguration(file).getBoolean("players." + uuid("Alex") + ".emojis-enabled", false));

        // Quitting saved Steve's setting and stopping saved Alex's default, so a new server on the
        // same folder reads both back.
        TestServer again = new TestServer(dir);
        again.run("join Steve", "perm Steve neachat.emojis", "join Alex", "perm Alex neachat.emojis");
        assertEquals(0, apples(again, "Steve", ":apple:"));
        assertEquals(1, apples(again, "Alex", ":apple:"));
    }
}
