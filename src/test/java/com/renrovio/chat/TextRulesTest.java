/*
 * Checks how chat text is rewritten before it is shown. Legacy & and § codes and hex forms become
 * MiniMessage tags, and per-format chat colours apply. The config flags decide which styles a
 * player may use. A message whose tags would render as nothing is shown as its escaped plain text.
 * Each case reads the console's copy of the chat line through said().
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TextProcessor: legacy codes to MiniMessage, the chat-color forms, its flags and the empty-message fallback. */
class TextRulesTest {
    @TempDir
    File dir;

    /** The message as the console sees it, after the default format's name part. */
    private static String said(TestServer s, String who, String text) {
        String shown = line(s.run(who + ": " + text), "CONSOLE");
        // " » </dark_gray>" is 15 characters long, so the cut starts right at the message's own
        // tags, such as the format's <white>.
        return shown.substring(shown.indexOf(" » </dark_gray>") + 15);
    }

    @Test
    void legacyCodesBecomeTagsAndChatColorsAreNormalised() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Steve", "join Vip", "perm Vip neachat.format.vip", "join Staff", "perm Staff neachat.format.staff");
        // Worked case: &a gives <green>, §l gives <bold>, and &#ff0000 and §#FFaa01 both give
        // upper-case hex tags. The upper-case &A also gives <green>, and &g is not a code, so it
        // is kept as typed.
        assertEquals("<white>x <green>G <bold>B <#FF0000>R <#FFAA01>H <green>U &gy", said(s, "Steve", "x &aG §lB &#ff0000R §#FFaa01H &AU &gy"));
        // The vip format colours the message yellow, and the staff format uses a hex chat colour.
        assertTrue(line(s.run("Vip: hi"), "CONSOLE").endsWith("<yellow>hi"));
        assertTrue(line(s.run("Staff: hi"), "CONSOLE").endsWith("<#AABBCC>hi"));
    }

    @Test
    void flagsDecideWhatThePlayerMayStyle() throws Exception {
        TestServer.write(dir, "config.yml", "enable-mini-message: false\nenable-legacy-colors: false\n");
        TestServer s = new TestServer(dir);
        s.run("join Steve");
        // With both flags off, the player's <red> is escaped and &c stays literal.
        assertEquals("<white>\\<red>a &cb", said(s, "Steve", "<red>a &cb"));

        Files.writeString(s.dataFile("config.yml").toPath(), "enable-mini-message: false\nenable-legacy-colors: false\npreserve-external-colors: true\n");
        s.run("console: /neachat reload");
        // preserve-external-colors turns &c back into <red> even with legacy colours off, while
        // MiniMessage stays escaped.
        assertEquals("<white>\\<red>a <red>b", said(s, "Steve", "<red>a &cb"));

        Files.writeString(s.dataFile("config.yml").toPath(), "enable-legacy-colors: false\n");
        s.run("console: /neachat reload");
        // With MiniMessage on and legacy off, the player's tag is kept and &cb stays literal.
        assertEquals("<red>a &cb", said(s, "Steve", "<red>a &cb"));
    }

    @Test
    void aMessageLeftEmptyFallsBackToItsPlainText() throws Exception {
        TestServer s = new TestServer(dir);
        s.run("join Steve");
        // Tags that render nothing, even around a single space, fall back to the typed text with
        // its tags escaped.
        assertEquals("<white>\\<red>\\</red>", said(s, "Steve", "<red></red>"));
        assertEquals("<white>\\<bold> \\</bold>", said(s, "Steve", "<bold> </bold>"));
    }
}
