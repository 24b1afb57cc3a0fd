// Stand-in server (not Paper): enables a plugin from its plugin.yml, runs its COMMANDS handlers and takes the
// console lines that STANDIN.md lists. The outside plugins are present by name unless left out.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.viaversion.viaversion.api.Via;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    public static final List<String> OUTSIDE_PLUGINS = List.of("PlaceholderAPI", "Vault", "ViaVersion", "LuckPerms");
    /** The protocol of a client joined as "old". */
    public static final int OLD_PROTOCOL = 47;

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final StandInSender console;

    public StandInServer(File folder, PrintStream out, Collection<String> without) {
        this.folder = folder;
        this.out = out;
        this.console = new StandInSender("CONSOLE", true, out);
        Bukkit.setServer(this);
        for (String name : OUTSIDE_PLUGINS) {
            // Each outside plugin is only a placeholder that returns its name, so getPlugin finds
            // it while none of its code runs; Paper lists only plugins it actually loaded.
            if (!without.contains(name)) pluginManager.addPlugin(() -> name);
        }
        if (pluginManager.getPlugin("Vault") != null) {
            // The server itself offers the in-memory economy as Vault's Economy service whenever
            // the Vault name is present, where under Paper an economy plugin registers it.
            servicesManager.register(Economy.class, economy);
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** Enables the plugin that plugin.yml in the loader names, then runs its COMMANDS handlers. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(folder, "plugins/" + meta.getName()), loader);
        printLogOf(plugin.getLogger(), meta.getName());
        pluginManager.addPlugin(plugin);
        // No onLoad call comes before onEnable here, unlike Bukkit, which loads every plugin
        // before enabling it.
        plugin.onEnable();
        plugins.add(plugin);
        Commands registrar = (node, description, aliases) -> {
            // Only the bare label and the aliases are registered and the description is dropped,
            // whereas Paper also registers each under a label namespaced by the plugin.
            dispatcher.register(node.getName(), node);
            aliases.forEach(alias -> dispatcher.register(alias, node));
        };
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> registrar);
        return plugin;
    }

    private void printLogOf(Logger logger, String name) {
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ")
                        + record.getMessage() + (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Disables every plugin, in reverse order. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).onDisable();
        }
    }

    /** Takes one console line; false once it is "stop". */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(words[1], words.length > 2 ? words[2] : "");
                case "perm" -> player(words[1]).permissions.add(words[2]);
                case "give" -> player(words[1]).getInventory().setItemInMainHand(
                        new ItemStack(Material.valueOf(words[2].toUpperCase())));
                case "money" -> economy.setBalance(player(words[1]).getUniqueId(), Double.parseDouble(words[2]));
                case "hand" -> printHand(player(words[1]));
                case "tab" -> {
                    StandInPlayer player = player(words[1]);
                    String partial = line.substring(line.indexOf('/') + 1);
                    out.println("[" + player.getName() + " tab] "
                            + String.join(" ", dispatcher.suggest(partial, () -> player)));
                }
                case "quit" -> {
                    StandInPlayer player = player(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(player.getName());
                }
                default -> {
                    int colon = line.indexOf(':');
                    String name = line.substring(0, colon).trim();
                    String text = line.substring(colon + 1).trim();
                    CommandSender sender = name.equals("console") ? console : player(name);
                    if (text.startsWith("/")) {
                        runCommand(sender, text.substring(1));
                    } else {
                        chat((StandInPlayer) sender, text);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("[server] Cannot take '" + line + "': " + e);
        }
        return true;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    /** Offline-mode UUIDs, so a player keeps one across restarts; a Bedrock one has its top 64 bits zero. */
    private void join(String name, String kind) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (kind.equals("bedrock")) {
            uuid = new UUID(0L, uuid.getLeastSignificantBits());
        } else if (kind.equals("old")) {
            Via.getAPI().setPlayerVersion(uuid, OLD_PROTOCOL);
        }
        StandInPlayer player = new StandInPlayer(name, uuid, out);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void chat(StandInPlayer player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        List<CommandSender> viewers = new ArrayList<>(players.values());
        viewers.add(console);
        for (CommandSender viewer : viewers) {
            // Every online player and the console get the rendered line, without regard to the
            // event's viewer set or to cancellation, both of which Paper honours.
            viewer.sendMessage(event.renderer().render(player, player.displayName(), event.message(), viewer));
        }
    }

    private void runCommand(CommandSender sender, String command) {
        try {
            dispatcher.execute(command, () -> sender);
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An unexpected error occurred trying to execute that command",
                    NamedTextColor.RED));
            out.println("[server] " + e);
        }
    }

    private void printHand(StandInPlayer player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        ItemMeta meta = item.getItemMeta();
        MiniMessage mini = MiniMessage.miniMessage();
        String name = meta == null || meta.displayName() == null ? "" : mini.serialize(meta.displayName());
        List<String> lore = new ArrayList<>();
        if (meta != null && meta.lore() != null) meta.lore().forEach(line -> lore.add(mini.serialize(line)));
        out.println("[" + player.getName() + " hand] " + item.getType() + " | " + name + " | " + String.join(" / ", lore));
    }
}
