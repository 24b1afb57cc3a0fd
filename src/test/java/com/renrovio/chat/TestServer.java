package com.renrovio.chat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;

/**
 * Arranca el plugin en el servidor stand-in dentro de una carpeta temporal, como lo hace la consola,
 * y devuelve lo que imprime cada línea de consola.
 */
final class TestServer {

    final File folder;
    final StandInServer server;
    final RenrovioChat plugin;
    /** Lo que se imprimió al habilitar el plugin. */
    final String enableLog;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** @param without plugins externos que se dejan fuera (PlaceholderAPI, Vault, ViaVersion, LuckPerms) */
    TestServer(File folder, String... without) throws Exception {
        this.folder = folder;
        this.server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8), List.of(without));
        this.plugin = (RenrovioChat) server.load(TestServer.class.getClassLoader());
        this.enableLog = take();
    }

    /** Ejecuta las líneas de consola y devuelve lo que imprimieron. */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        return take();
    }

    /** Deshabilita el plugin y devuelve lo que imprimió. */
    String stop() {
        server.stop();
        return take();
    }

    /** Un archivo de la carpeta de datos del plugin. */
    File dataFile(String path) {
        return new File(folder, "plugins/RenrovioChat/" + path);
    }

    /** Escribe un archivo en la carpeta de datos antes de arrancar el servidor. */
    static void write(File folder, String path, String content) throws IOException {
        File file = new File(folder, "plugins/RenrovioChat/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    /** La primera línea que recibió WHO ("CONSOLE", "Steve", "Steve tab"...), o "" si no recibió ninguna. */
    static String line(String out, String who) {
        return out.lines().filter(l -> l.startsWith("[" + who + "] ")).findFirst().orElse("");
    }

    static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    /** El UUID con el que entra un jugador al servidor stand-in. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }
}
