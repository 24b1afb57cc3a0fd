/*
 * Checks what each viewer receives when Steve chats through a format whose one part has a uniform
 * font, a hover tooltip and a run-command click. Normal players and the console get it whole.
 * Bedrock players, when bedrock-support is enabled, and players who join as "old" get the stripped
 * form instead. With ViaVersion left out, old clients also get it whole.
 */
package com.renrovio.chat;

import static com.renrovio.chat.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ChatListener's per-viewer stripping for Bedrock players and clients that ViaVersion translates. */
class StrippingTest {
    @TempDir
    File dir;

    private static final String WHOLE = "<click:run_command:'/x'><hover:show_text:'tip'><font:uniform>F</font> <red>Steve";
    /**
     * The expected stripped form: the font span becomes the configured "[?]" placeholder, and the
     * hover and click wrappers are gone.
     */
    private static final String STRIPPED = "[?] <red>Steve</red><white>hi";

    /**
     * Each call writes formats.yml and config.yml into its own subfolder, so two servers in one
     * test keep separate data. bedrock sets bedrock-support.enabled, and without names the
     * external plugins to leave out.
     */
    private TestServer start(String name, boolean bedrock, String... without) throws Exception {
        File folder = new File(dir, name);
        TestServer.write(folder, "formats.yml", """
                formats:
                  - name: d
                    permission: default
                    parts: [{display: '<font:uniform>F</font> <red>{name}', tooltip: [tip], click-action: '[RUN] /x'}]
                """);
        TestServer.write(folder, "config.yml", "bedrock-support:\n  enabled: " + bedrock + "\n  sprite-placeholder: '[?]'\n");
        return new TestServer(folder, without);
    }

    @Test
    void bedrockAndOldClientsLoseFontsHoversAndClicksOthersGetItWhole() throws Exception {
        String out = start("on", true).run("join Steve", "join Bed bedrock", "join Ollie old", "Steve: hi");
        assertTrue(line(out, "Steve").contains(WHOLE) && line(out, "CONSOLE").contains(WHOLE), out);
        assertEquals("[Bed] " + STRIPPED, line(out, "Bed"), out);
        assertEquals("[Ollie] " + STRIPPED, line(out, "Ollie"), out);
    }

    @Test
    void bedrockSupportOffKeepsBedrockWholeButStillStripsOldClients() throws Exception {
        // With bedrock-support off, the Bedrock player gets the full message, but the old client
        // Olga is still stripped.
        String out = start("off", false).run("join Steve", "join Bed bedrock", "join Olga old", "Steve: hi");
        assertTrue(line(out, "Bed").contains(WHOLE), out);
        assertEquals("[Olga] " + STRIPPED, line(out, "Olga"), out);

        // Leaving out ViaVersion keeps an old client's message whole even with bedrock-support on.
        out = start("novia", true, "ViaVersion").run("join Steve", "join Oscar old", "Steve: hi");
        assertTrue(line(out, "Oscar").contains(WHOLE), out);
    }
}
