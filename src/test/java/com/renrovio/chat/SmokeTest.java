package com.renrovio.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmokeTest {
    @TempDir
    File dir;

    @Test
    void starts() throws Exception {
        TestServer s = new TestServer(dir);
        assertTrue(s.enableLog.contains("Formatos: §f3"), s.enableLog);
        String out = s.run("join Steve", "console: /neachat info");
        assertTrue(out.contains("Emojis cargados"), out);
        TestServer s2 = new TestServer(dir, "LuckPerms");
        assertTrue(s2.run("console: /neachat info").contains("LuckPerms: <red>No disponible"));
    }
}
