// Stand-in server (not Paper): its console. Run in a server folder: loads each jar in plugins/, then takes
// console lines from standard input until "stop" or the end of input. "--without=NAME,NAME" leaves outside
// plugins out.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        List<String> without = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--without=")) without.addAll(Arrays.asList(arg.substring(10).split(",")));
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        File folder = new File(".").getAbsoluteFile();
        StandInServer server = new StandInServer(folder, out, without);
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            out.flush();
        }
        server.stop();
    }
}
