/*
 * Checks how config.yml falls back for an unknown or padded language and for an invalid, padded or
 * blank chat-event priority. The language test reuses one server, rewriting config.yml and
 * reloading between steps, so each step sees the files the previous one left. The priority test
 * starts a fresh server per value, so each enable log holds one result.
 */
package com.renrovio.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigManager's language fallback and the chat-event-priority fallback. */
class ConfigRulesTest {
    @TempDir
    File dir;

    @Test
    void languageFallsBackToSpanishAndTakesJarOrDiskFiles() throws Exception {
        TestServer.write(dir, "config.yml", "language: xx_XX\n");
        TestServer s = new TestServer(dir);
        assertTrue(s.enableLog.contains("WARNING: [NW-Chat] El idioma 'xx_XX' no existe. Usando es_CO por defecto."), s.enableLog);
        String out = s.run("console: /neachat reload");
        assertTrue(out.contains("Configuración recargada correctamente."), out);

        // The quotes keep the spaces in the YAML value, so an English reply with no warning shows
        // that the name is trimmed.
        Files.writeString(s.dataFile("config.yml").toPath(), "language: ' en_US '\n");
        out = s.run("console: /neachat reload");
        assertTrue(out.contains("Configuration reloaded successfully.") && !out.contains("no existe"), out);

        // A language file written only to the data folder, with just reload-success, is accepted
        // without the missing-language warning.
        TestServer.write(dir, "lang/fr_FR.yml", "reload-success: '<green>Recharge OK'\n");
        Files.writeString(s.dataFile("config.yml").toPath(), "language: fr_FR\n");
        out = s.run("console: /neachat reload", "console: /neachat info");
        assertTrue(out.contains("<green>Recharge OK") && !out.contains("no existe"), out);
        // keys the disk file lacks come from es_CO
        assertTrue(out.contains("Formatos cargados: <white>3"), out);
    }

    /**
     * Each call uses its own subfolder, so the new server reads only that config.yml; the return
     * value is its enable log.
     */
    private String enableWith(String name, String priority) throws Exception {
        File folder = new File(dir, name);
        TestServer.write(folder, "config.yml", "chat-event-priority: " + priority + "\n");
        return new TestServer(folder).enableLog;
    }

    @Test
    void chatEventPriorityFallsBackToNormal() throws Exception {
        String log = enableWith("bogus", "bogus");
        assertTrue(log.contains("WARNING: §e⚠ Prioridad de chat inválida: 'bogus'. Usando NORMAL."), log);
        assertTrue(log.contains("prioridad: §fNORMAL"), log);
        // The quoted spaces and lower case still give HIGH, so the priority is trimmed and read
        // without regard to case.
        log = enableWith("high", "' high '");
        assertTrue(log.contains("prioridad: §fHIGH") && !log.contains("inválida"), log);
        // A blank value falls back to NORMAL without the warning that 'bogus' gets.
        log = enableWith("blank", "''");
        assertTrue(log.contains("prioridad: §fNORMAL") && !log.contains("inválida"), log);
    }
}
