/*
 * Keeps each player's emoji preferences in memory, keyed by UUID, and persists them to
 * player_settings.yml in the plugin data folder under players.<uuid>. loadPlayer fills the cache
 * from the file, defaulting to true when a key is missing. savePlayer writes one player's entry,
 * saves the whole file and drops that player from the cache, while saveAll writes every cached
 * entry in a single save. getSettings returns the cached object or creates and caches a default
 * one, so callers mutate a shared instance whose changes reach disk only through a later save.
 */
package com.renrovio.chat.settings;

import com.renrovio.chat.RenrovioChat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Gestiona las configuraciones individuales de cada jugador.
 * Persistencia en player_settings.yml usando UUID como clave.
 */
public class PlayerSettingsManager {

    private final RenrovioChat plugin;
    private final File settingsFile;
    /**
     * In-memory view of the whole file; every save writes all of it back, including entries of
     * players no longer cached.
     */
    private YamlConfiguration settingsConfig;

    /**
     * ConcurrentHashMap allows reads and updates from more than one thread without external
     * locking.
     */
    private final Map<UUID, PlayerSettings> settingsMap = new ConcurrentHashMap<>();

    public PlayerSettingsManager(RenrovioChat plugin) {
        this.plugin = plugin;
        this.settingsFile = new File(plugin.getDataFolder(), "player_settings.yml");
        loadFile();
    }

    private void loadFile() {
        // A creation failure is only logged and the file is loaded regardless.
        if (!settingsFile.exists()) {
            try {
                settingsFile.getParentFile().mkdirs();
                settingsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("[NW-Chat] No se pudo crear player_settings.yml: " + e.getMessage());
            }
        }
        this.settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
    }

    // ==================== CARGA Y GUARDADO ====================

    public void loadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        String path = "players." + uuid;
        PlayerSettings ps = new PlayerSettings();

        // Without an existing section the new object keeps its defaults, and put replaces any
        // entry already cached.
        if (settingsConfig.contains(path)) {
            ps.setEmojisEnabled(settingsConfig.getBoolean(path + ".emojis-enabled", true));
            ps.setAutoReplaceEmojis(settingsConfig.getBoolean(path + ".auto-replace-emojis", true));
        }

        settingsMap.put(uuid, ps);
    }

    public void savePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerSettings ps = settingsMap.get(uuid);
        // Players not in the cache are skipped and nothing is written.
        if (ps == null) return;

        String path = "players." + uuid;

        settingsConfig.set(path + ".emojis-enabled", ps.isEmojisEnabled());
        settingsConfig.set(path + ".auto-replace-emojis", ps.isAutoReplaceEmojis());

        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("[NW-Chat] Error guardando settings de " + player.getName() + ": " + e.getMessage());
        }

        // Removal runs even when saving threw, so that player's in-memory values are discarded
        // either way.
        settingsMap.remove(uuid);
    }

    public void saveAll() {
        // Unlike savePlayer, entries stay cached after this save.
        for (Map.Entry<UUID, PlayerSettings> entry : settingsMap.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerSettings ps = entry.getValue();
            String path = "players." + uuid;
            settingsConfig.set(path + ".emojis-enabled", ps.isEmojisEnabled());
            settingsConfig.set(path + ".auto-replace-emojis", ps.isAutoReplaceEmojis());
        }
        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("[NW-Chat] Error guardando player_settings.yml en saveAll: " + e.getMessage());
        }
    }

    // ==================== ACCESO ====================

    /**
     * Obtiene las configuraciones de un jugador, o defaults si no tiene.
     */
    public PlayerSettings getSettings(UUID uuid) {
        // computeIfAbsent stores the default, so later calls return that same instance and saveAll
        // persists it.
        return settingsMap.computeIfAbsent(uuid, k -> new PlayerSettings());
    }

    public PlayerSettings getSettings(Player player) {
        return getSettings(player.getUniqueId());
    }
}
