/*
 * Checks which format a chat line gets, how formats.yml entries of the wrong shape are skipped or
 * completed, and how tooltips are cached. Each test writes formats.yml into a temporary data
 * folder, sends chat and reads the console's line. Where a test changes formats.yml, it rewrites
 * the data file and runs /neachat reload on the same server.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FormatManager's choice, ConfigManager's tolerant formats.yml parsing and FormatCache's tooltips. */
class FormatRulesTest {
    @TempDir
    File dir;

    /**
     * There are three formats in file order: two need neachat.f, with priorities 1 and 5, and the
     * DEFAULT one has priority 10. The ordering value is put in front so each test can choose it.
     */
    private static String formats(String ordering) {
        return "default-priority-ordering: " + ordering + """

                formats:
                  - {name: low, priority: 1, permission: neachat.f, parts: [{display: 'LOW '}]}
                  - {name: fallback, priority: 10, permission: DEFAULT, parts: [{display: 'DEF '}]}
                  - {name: high, priority: 5, permission: neachat.f, parts: [{display: 'HIGH '}]}
                """;
    }

    @Test
    void orderingPermissionAndDefaultFallback() throws Exception {
        TestServer.write(dir, "formats.yml", formats("higher_first"));
        TestServer s = new TestServer(dir);
        s.run("join Steve", "perm Steve neachat.f", "join Alex");
        String out = s.run("Steve: hola");
        // Steve holds neachat.f and gets HIGH, not DEF, although DEF has the highest priority, so
        // the DEFAULT format serves only players with no permitted format. With no chat-color, the
        // message is white.
        assertTrue(line(out, "CONSOLE").equals("[CONSOLE] HIGH <white>hola"), out);
        out = s.run("Alex: hola");
        assertTrue(line(out, "CONSOLE").contains("DEF "), out);

        // Upper-case LOWER_FIRST still reverses the order, so the value is not case-sensitive.
        Files.writeString(s.dataFile("formats.yml").toPath(), formats("LOWER_FIRST"));
        s.run("console: /neachat reload");
        out = s.run("Steve: hola");
        assertTrue(line(out, "CONSOLE").contains("LOW "), out);
    }

    @Test
    void noDefaultFormatMeansVanillaChat() throws Exception {
        TestServer.write(dir, "formats.yml", "formats:\n  - {name: a, permission: neachat.a, parts: [{display: 'A '}]}\n");
        TestServer s = new TestServer(dir);
        String out = s.run("join Steve", "perm Steve neachat.a", "join Alex", "Alex: hola", "Steve: hi");
        // With no format open to him, Alex gets vanilla chat; the backslash is MiniMessage's
        // escape before the angle bracket.
        assertTrue(out.contains("[CONSOLE] \\<Alex> hola"), out);
        assertTrue(out.contains("[CONSOLE] A <white>hi"), out);

        // A formats key that is not a list logs the warning and leaves every player with vanilla
        // chat after the reload.
        Files.writeString(s.dataFile("formats.yml").toPath(), "formats: nope\n");
        out = s.run("console: /neachat reload", "Steve: hi");
        assertTrue(out.contains("No se encontraron formatos en formats.yml"), out);
        assertTrue(out.contains("[CONSOLE] \\<Steve> hi"), out);
    }

    @Test
    void tolerantParsingSkipsBadEntriesAndFillsMissingFields() throws Exception {
        // A bare string is dropped, and so is broken, whose parts is not a list, with an error
        // logged. odd has a non-numeric priority, a plain-string part and a numeric tooltip line;
        // num gives its priority as a string; bare has no permission and an empty part.
        TestServer.write(dir, "formats.yml", """
                formats:
                  - just a string
                  - {name: broken, permission: neachat.o, priority: 0, parts: not-a-list}
                  - name: odd
                    priority: abc
                    permission: neachat.x
                    parts:
                      - a plain string part
                      - {display: 'ODD ', tooltip: [5, '&aTip']}
                  - {name: num, priority: '7', permission: neachat.o, chat-color: '#123456', parts: [{display: 'NUM '}]}
                  - {name: bare, parts: [{}]}
                """);
        TestServer s = new TestServer(dir);
        assertTrue(s.enableLog.contains("Error parseando formato: broken"), s.enableLog);
        assertTrue(s.enableLog.contains("Cargados 3 formatos de chat"), s.enableLog);
        s.run("join Steve", "perm Steve neachat.o", "perm Steve neachat.x", "join Bob", "perm Bob neachat.x", "join Alex");
        String out = s.run("Steve: hola");
        // Steve may use odd and num and gets num, whose quoted priority 7 was read as a number and
        // whose hex chat-color colours the message.
        assertTrue(line(out, "CONSOLE").contains("NUM <#123456>hola"), out);
        out = s.run("Bob: hola");
        // Tooltip lines are joined with <br>, the number 5 becomes text and &a becomes <green>.
        assertTrue(line(out, "CONSOLE").contains("<hover:show_text:'5<br><green>Tip'>ODD "), out);
        out = s.run("Alex: hola");
        // bare applies to Alex, who holds no permission, and its empty part adds nothing before
        // the message.
        assertTrue(line(out, "CONSOLE").equals("[CONSOLE] <white>hola"), out);
    }

    @Test
    void staticTooltipsArePreParsedAndDynamicOnesResolvedPerSender() throws Exception {
        String yml = """
                formats:
                  - name: d
                    permission: default
                    parts:
                      - {display: '<gray>{name}', tooltip: ['&aStatic tip']}
                      - {display: ' X ', tooltip: ['Hi {name} %player_name%'], click-action: '[RUN] /tp {player}'}
                """;
        TestServer.write(dir, "formats.yml", yml);
        TestServer s = new TestServer(dir);
        // Part 0's tooltip has no placeholders and is pre-parsed into the cache. Part 1 uses
        // {name} and %player_name%, so it is not cached and is built for each sender.
        assertTrue(s.plugin.getFormatCache().getCachedTooltip("d", 0) != null);
        assertTrue(s.plugin.getFormatCache().getCachedTooltip("d", 1) == null);
        s.run("join Steve", "join Alex");
        String out = s.run("Steve: a");
        assertTrue(out.contains("<hover:show_text:'<green>Static tip'>"), out);
        assertTrue(out.contains("<click:run_command:'/tp Steve'><hover:show_text:'Hi Steve Steve'>"), out);
        out = s.run("Alex: a");
        assertTrue(out.contains("'Hi Alex Alex'"), out);

        // The reload rebuilds the cache, so the edited static tooltip replaces the old one.
        Files.writeString(s.dataFile("formats.yml").toPath(), yml.replace("&aStatic", "&bNew"));
        out = s.run("console: /neachat reload", "Steve: a");
        assertTrue(out.contains("<hover:show_text:'<aqua>New tip'>") && !out.contains("Static tip"), out);

        File other = new File(dir, "nopapi");
        TestServer.write(other, "formats.yml", yml);
        // This server lacks PlaceholderAPI, as the literal %player_name% shows, while {name} is
        // still replaced.
        out = new TestServer(other, "PlaceholderAPI").run("join Steve", "Steve: a");
        assertTrue(out.contains("'Hi Steve %player_name%'"), out);
    }
}
