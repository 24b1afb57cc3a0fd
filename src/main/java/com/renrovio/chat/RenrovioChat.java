package com.renrovio.chat;

import com.renrovio.chat.command.RenrovioChatCommand;
import com.renrovio.chat.config.ConfigManager;
import com.renrovio.chat.emoji.EmojiManager;
import com.renrovio.chat.format.ChatFormat;
import com.renrovio.chat.format.FormatCache;
import com.renrovio.chat.format.FormatManager;
import com.renrovio.chat.format.SpriteManager;
import com.renrovio.chat.hook.FloodgateHook;
import com.renrovio.chat.hook.ItemsAdderHook;
import com.renrovio.chat.hook.LuckPermsHook;
import com.renrovio.chat.hook.PlaceholderHook;
import com.renrovio.chat.hook.VaultHook;
import com.renrovio.chat.listener.ChatListener;
import com.renrovio.chat.processor.ItemDisplayProcessor;
import com.renrovio.chat.processor.TextProcessor;
import com.renrovio.chat.settings.PlayerSettingsManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Clase principal de NeaChat-Free.
 *
 * Inicializa todos los componentes del plugin, incluyendo:
 * - Gestor de configuración (config.yml, formats.yml)
 * - Sistema de formatos y caché
 * - Procesador de texto con soporte de hooks
 * - Registro del listener de chat
 * - Comandos
 */
public class RenrovioChat extends JavaPlugin {

    private static RenrovioChat instance;

    // Componentes principales
    private ConfigManager configManager;
    private FormatManager formatManager;
    private FormatCache formatCache;
    private SpriteManager spriteManager;
    private EmojiManager emojiManager;
    private TextProcessor textProcessor;
    private PlayerSettingsManager playerSettingsManager;

    // Hooks
    private PlaceholderHook placeholderHook;
    private LuckPermsHook luckPermsHook;
    private FloodgateHook floodgateHook;
    private ItemsAdderHook itemsAdderHook;
    private VaultHook vaultHook;

    // Integración renrovio-pvp-elo
    private boolean pvpEloIntegrationEnabled = true;

    // Procesador de [item]
    private ItemDisplayProcessor itemDisplayProcessor;

    @Override
    public void onEnable() {
        instance = this;

        // --- Paso 1: Crear gestor de configuración ---
        configManager = new ConfigManager(this);

        // --- Paso 2: Inicializar gestor de formatos ---
        formatManager = new FormatManager();

        // --- Paso 3: Inicializar caché de formatos ---
        formatCache = new FormatCache();

        // --- Paso 4: Inicializar y cargar SpriteManager ---
        spriteManager = new SpriteManager();
        // Sprites and emojis load before configManager.loadAll(), so ConfigManager's getters would
        // still hit a null config here. Anything added above loadAll() must not read settings
        // through configManager.
        spriteManager.loadAtlases(this);

        // --- Paso 5: Inicializar y cargar EmojiManager ---
        emojiManager = new EmojiManager(this);
        emojiManager.load();

        // --- Paso 6: Cargar todos los archivos de configuración ---
        configManager.loadAll();

        // Cargar flag de integración con renrovio-pvp-elo
        pvpEloIntegrationEnabled = configManager.isPvpEloIntegrationEnabled();

        // --- Paso 7: Inicializar hooks (ANTES del TextProcessor) ---
        placeholderHook = new PlaceholderHook();
        luckPermsHook = new LuckPermsHook();
        floodgateHook = new FloodgateHook();
        itemsAdderHook = new ItemsAdderHook();
        vaultHook = new VaultHook();

        // --- Paso 8: Loguear estado de los hooks ---
        logHookStatus();

        // --- Paso 9: Inicializar procesador de texto con hooks ---
        textProcessor = new TextProcessor(placeholderHook, luckPermsHook);
        textProcessor.setEnablePlaceholders(configManager.isEnablePlaceholders());
        textProcessor.setEnableLegacyColors(configManager.isEnableLegacyColors());
        textProcessor.setEnableMiniMessage(configManager.isEnableMiniMessage());
        textProcessor.setItemsAdderHook(itemsAdderHook);
        textProcessor.setEnableItemsAdder(configManager.isItemsAdderSupportEnabled());
        textProcessor.setEmojiManager(emojiManager);
        textProcessor.setPreserveExternalColors(configManager.isPreserveExternalColorsEnabled());

        // --- Paso 9b: Inicializar procesador de [item] ---
        itemDisplayProcessor = new ItemDisplayProcessor(vaultHook, configManager);
        textProcessor.setItemDisplayProcessor(itemDisplayProcessor);
        textProcessor.setEnableItemDisplay(configManager.isItemDisplayEnabled());

        // --- Paso 10: Inicializar gestor de ajustes de jugador ---
        playerSettingsManager = new PlayerSettingsManager(this);
        emojiManager.setPlayerSettingsManager(playerSettingsManager);

        // Conectar caché con el procesador de texto (deferred init)
        formatCache.setTextProcessor(textProcessor);

        // --- Paso 11: Cargar formatos iniciales ---
        loadFormats();

        // --- Paso 12: Registrar listeners ---
        registerChatListener();
        getServer().getPluginManager().registerEvents(new PlayerSessionListener(), this);

        // --- Paso 13: Registrar comandos ---
        registerCommands();

        getLogger().info("§a§lNeaChat-Free habilitado! Formatos: §f" + formatManager.getFormatCount());
    }

    @Override
    public void onDisable() {
        // onDisable can run after an onEnable that failed partway, so this field may still be
        // null.
        if (playerSettingsManager != null) {
            playerSettingsManager.saveAll();
        }
        formatCache.invalidate();
        getLogger().info("§cNeaChat-Free deshabilitado.");
    }

    /**
     * Recarga completa del plugin (config + formatos + caché + hooks).
     */
    public void reload() {
        // Recargar configuraciones
        configManager.loadAll();

        // Recargar integración con renrovio-pvp-elo
        pvpEloIntegrationEnabled = configManager.isPvpEloIntegrationEnabled();

        // Actualizar configuración del procesador
        textProcessor.setEnablePlaceholders(configManager.isEnablePlaceholders());
        textProcessor.setEnableLegacyColors(configManager.isEnableLegacyColors());
        textProcessor.setEnableMiniMessage(configManager.isEnableMiniMessage());
        textProcessor.setEnableItemsAdder(configManager.isItemsAdderSupportEnabled());
        textProcessor.setPreserveExternalColors(configManager.isPreserveExternalColorsEnabled());

        // Recargar EmojiManager
        emojiManager.reload();
        textProcessor.setEmojiManager(emojiManager);

        // Guardar datos de todos los jugadores en memoria
        playerSettingsManager.saveAll();

        // Re-verificar hooks
        placeholderHook = new PlaceholderHook();
        luckPermsHook = new LuckPermsHook();
        floodgateHook = new FloodgateHook();
        itemsAdderHook = new ItemsAdderHook();
        vaultHook = new VaultHook();

        // Recrear procesador de [item] con referencias actualizadas
        textProcessor.setPlaceholderHook(placeholderHook);
        textProcessor.setItemsAdderHook(itemsAdderHook);
        // The item processor is rebuilt so it holds the newly created VaultHook rather than the
        // previous one.
        itemDisplayProcessor = new ItemDisplayProcessor(vaultHook, configManager);
        textProcessor.setItemDisplayProcessor(itemDisplayProcessor);
        textProcessor.setEnableItemDisplay(configManager.isItemDisplayEnabled());

        // Recargar formatos
        loadFormats();

        getLogger().info("§aConfiguración recargada. Formatos: " + formatManager.getFormatCount());
    }

    /**
     * Carga/recarga los formatos desde formats.yml.
     * También pre-parsea el caché.
     */
    private void loadFormats() {
        // Invalidar caché actual
        formatCache.invalidate();

        // If formats.yml has no formats list, this is empty and the manager is loaded with no
        // formats.
        List<ChatFormat> formats = configManager.parseFormats();
        formatManager.loadFormats(formats, configManager.getPriorityOrdering());

        // Pre-parsear formatos con el caché
        formatCache.preParseFormats(formats);
    }

    /**
     * Registra el listener de chat con la prioridad configurada en config.yml.
     *
     * Usa una lambda con EventExecutor que filtra explícitamente por tipo
     * de evento.
     */
    private void registerChatListener() {
        ChatListener chatListener = new ChatListener(this);
        // The priority is read only at enable. reload() never calls this method again, so a
        // changed chat-event-priority applies only on the next enable.
        EventPriority priority = parseChatEventPriority(configManager.getChatEventPriority());

        // EventExecutor lambda que filtra por tipo exacto de evento,
        // garantizando que el ChatListener reciba AsyncChatEvent.
        getServer().getPluginManager().registerEvent(
                AsyncChatEvent.class,
                chatListener,
                priority,
                (listener, event) -> {
                    // The executor receives a plain Event. The instanceof guard makes the cast to
                    // AsyncChatEvent safe. The final false argument means cancelled chat events
                    // are still delivered.
                    if (event instanceof AsyncChatEvent chatEvent) {
                        ((ChatListener) listener).onChat(chatEvent);
                    }
                },
                this,
                false
        );

        getLogger().info("§7Chat event registrado con prioridad: §f" + priority.name());
    }

    /**
     * Parsea el String de prioridad de evento desde config.yml.
     *
     * Valores válidos: LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
     * Si el valor es inválido o null, retorna NORMAL como seguro por defecto.
     *
     * @param priorityStr String de prioridad desde config.yml
     * @return EventPriority correspondiente, NORMAL si es inválido
     */
    private EventPriority parseChatEventPriority(String priorityStr) {
        // A missing or blank value falls back to NORMAL without a warning. Only a non-empty,
        // unknown name is logged.
        if (priorityStr == null || priorityStr.isBlank()) {
            return EventPriority.NORMAL;
        }

        try {
            // The value is trimmed and upper-cased, so " high " resolves to HIGH.
            return EventPriority.valueOf(priorityStr.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning("§e⚠ Prioridad de chat inválida: '" + priorityStr + "'. Usando NORMAL.");
            return EventPriority.NORMAL;
        }
    }

    /**
     * Registra el comando principal del plugin.
     */
    private void registerCommands() {
        new RenrovioChatCommand(this).register();
    }

    /**
     * Escucha eventos de sesión de jugadores.
     */
    public class PlayerSessionListener implements Listener {
        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            // Settings are loaded on join and saved on quit. Saving on disable or reload covers
            // players who are still online.
            playerSettingsManager.loadPlayer(event.getPlayer());
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            playerSettingsManager.savePlayer(event.getPlayer());
        }
    }

    /**
     * Loguea el estado de carga de cada hook.
     */
    private void logHookStatus() {
        if (placeholderHook.isAvailable()) {
            getLogger().info("§a✔ Hook de PlaceholderAPI registrado exitosamente.");
        } else {
            getLogger().info("§e⚠ PlaceholderAPI no encontrado. Los placeholders no se procesarán.");
        }

        if (luckPermsHook.isAvailable()) {
            getLogger().info("§a✔ Hook de LuckPerms registrado exitosamente.");
        } else {
            getLogger().info("§e⚠ LuckPerms no encontrado. Se usarán grupos/permisos por defecto.");
        }

        if (floodgateHook.isAvailable()) {
            getLogger().info("§a✔ Hook de Floodgate (Geyser) registrado exitosamente.");
        } else {
            getLogger().info("§7ℹ Floodgate no encontrado. No se aplicará filtrado especial para Bedrock.");
        }

        if (itemsAdderHook.isAvailable()) {
            getLogger().info("§a✔ Hook de ItemsAdder registrado exitosamente.");
        } else {
            getLogger().info("§7ℹ ItemsAdder no encontrado. Los emojis :nombre: de ItemsAdder no se procesarán.");
        }

        if (vaultHook.isAvailable()) {
            getLogger().info("§a✔ Hook de Vault registrado exitosamente.");
        } else {
            getLogger().info("§7ℹ Vault no encontrado. El cobro por usar *item* estará desactivado.");
        }
    }

    // --- Getters ---

    public static RenrovioChat getInstance() {
        // This is null until onEnable has run.
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public FormatManager getFormatManager() {
        return formatManager;
    }

    public FormatCache getFormatCache() {
        return formatCache;
    }

    public SpriteManager getSpriteManager() {
        return spriteManager;
    }

    public EmojiManager getEmojiManager() {
        return emojiManager;
    }

    public TextProcessor getTextProcessor() {
        return textProcessor;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public PlaceholderHook getPlaceholderHook() {
        return placeholderHook;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public FloodgateHook getFloodgateHook() {
        return floodgateHook;
    }

    public ItemsAdderHook getItemsAdderHook() {
        return itemsAdderHook;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }

    public ItemDisplayProcessor getItemDisplayProcessor() {
        return itemDisplayProcessor;
    }

    /**
     * @return true si la integración con renrovio-pvp-elo está activa en config.yml
     */
    public boolean isPvpEloIntegrationEnabled() {
        // This returns the flag cached at enable or reload, not a live read of config.yml.
        return pvpEloIntegrationEnabled;
    }

    /**
     * Devuelve un override de color de nombre para el jugador.
     * Stub — retorna null siempre.
     */
    public Function<String, Component> getNameColorOverride(UUID uuid) {
        // Callers must handle a null return, which is the only value this gives.
        return null;
    }
}
