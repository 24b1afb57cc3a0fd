// Stand-in server (not Paper): a command sender whose every message is printed on one line as "[NAME] " and
// its MiniMessage serialization, line breaks as <br>. The console is one with every permission.
package standin;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

public class StandInSender implements CommandSender {

    private final String name;
    private final boolean allPermissions;
    protected final PrintStream out;
    final Set<String> permissions = new HashSet<>();

    StandInSender(String name, boolean allPermissions, PrintStream out) {
        this.name = name;
        this.allPermissions = allPermissions;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        return allPermissions || permissions.contains(node);
    }

    @Override
    public void sendMessage(Component message) {
        out.println("[" + name + "] " + MiniMessage.miniMessage().serialize(message).replace("\n", "<br>"));
    }
}
