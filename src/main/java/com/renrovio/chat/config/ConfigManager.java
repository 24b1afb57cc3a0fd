package com.renrovio.chat.config;

import com.renrovio.chat.RenrovioChat;
import com.renrovio.chat.format.ChatFormat;
import com.renrovio.chat.format.ChatPart;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gestiona la carga y parseo de todos los archivos de configuración
 * del plugin (config.yml, formats.yml y archivos de idioma).
 *
 * Proporciona valores por defecto si faltan campos.
 */
public class ConfigManager {

    /**
     * Every field except plugin stays null until loadAll() runs, so any getter called earlier
     * throws.
     */
    private final RenrovioChat plugin;
    private FileConfiguration config;
    private File formatsFile;
    private FileConfiguration formatsConfig;
    private File messagesFile;
    private FileConfiguration messagesConfig;

    public ConfigManager(RenrovioChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Carga todos los archivos de configuración.
     * Establece valores por defecto embebidos.
     */
    public void loadAll() {
        // Cargar config.yml
        plugin.saveDefaultConfig();
        // saveDefaultConfig() writes config.yml only when it is missing. reloadConfig() then
        // re-reads it from disk so edits are picked up on reload.
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        // Cargar formats.yml
        this.formatsFile = new File(plugin.getDataFolder(), "formats.yml");
        if (!formatsFile.exists()) {
            // With false, an existing file is never overwritten, so server edits survive.
            plugin.saveResource("formats.yml", false);
        }
        this.formatsConfig = YamlConfiguration.loadConfiguration(formatsFile);

        // Cargar defaults embebidos para formats.yml
        InputStream formatsDefaults = plugin.getResource("formats.yml");
        if (formatsDefaults != null) {
            // With jar defaults set, missing keys, including the formats list, resolve to the
            // bundled formats.yml.
            formatsConfig.setDefaults(YamlConfiguration.loadConfiguration(
                new InputStreamReader(formatsDefaults, StandardCharsets.UTF_8)));
        }

        // --- Lógica de carga de mensajes/idiomas ---

        // Asegurar que la carpeta lang existe
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        // Extraer todos los idiomas predefinidos del JAR si no existen en disco
        String[] defaultLangs = {"es_CO.yml", "en_US.yml", "pt_BR.yml"};
        // Each bundled language is extracted only if absent. A failure logs a warning and does not
        // stop loading.
        for (String defaultLang : defaultLangs) {
            File defaultFile = new File(langDir, defaultLang);
            if (!defaultFile.exists()) {
                try {
                    plugin.saveResource("lang/" + defaultLang, false);
                } catch (Exception e) {
                    plugin.getLogger().warning("[NW-Chat] No se pudo guardar el recurso por defecto lang/" + defaultLang);
                }
            }
        }

        // Obtener el idioma configurado
        String lang = this.config.getString("language", "es_CO").trim();
        // The file name is the trimmed setting plus ".yml", so "en_US" maps to lang/en_US.yml.
        this.messagesFile = new File(langDir, lang + ".yml");

        // Validación de seguridad: Si el idioma configurado no existe ni en disco ni en el JAR, usar español
        if (!messagesFile.exists()) {
            try {
                // saveResource throws when the jar has no such file. That is what triggers the
                // es_CO fallback. If es_CO also fails, the error is ignored and the file may not
                // exist, leaving only the defaults set below.
                plugin.saveResource("lang/" + lang + ".yml", false);
            } catch (Exception e) {
                plugin.getLogger().warning("[NW-Chat] El idioma '" + lang + "' no existe. Usando es_CO por defecto.");
                lang = "es_CO";
                messagesFile = new File(langDir, lang + ".yml");
                if (!messagesFile.exists()) {
                   try { plugin.saveResource("lang/" + lang + ".yml", false); } catch (Exception ignored) {}
                }
            }
        }

        // Cargar la configuración del idioma seleccionado
        this.messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

        // Cargar defaults embebidos (Base de español por si falta alguna llave)
        InputStream messagesDefaults = plugin.getResource("lang/es_CO.yml");
        // Defaults always come from es_CO, whichever language is selected. Keys missing from
        // another language therefore show Spanish text.
        if (messagesDefaults != null) {
            messagesConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(messagesDefaults, StandardCharsets.UTF_8)));
        }
    }

    // --- Accesos a config.yml ---

    public String getLanguage() {
        // This returns the configured value even when loadAll() fell back to es_CO.
        return config.getString("language", "es_CO").trim();
    }

    /**
     * @return Modo del idioma de emojis en mayúsculas (por defecto "SERVER")
     */
    public String getEmojiLanguageMode() {
        return config.getString("emoji-language-mode", "SERVER").trim().toUpperCase();
    }

    /**
     * @return El idioma configurado para emojis
     */
    public String getEmojiLanguage() {
        return config.getString("emoji-language", "es_CO").trim();
    }

    public String getChatEventPriority() {
        // The value is not trimmed here; RenrovioChat trims and upper-cases it when parsing.
        return config.getString("chat-event-priority", "NORMAL");
    }

    public boolean isEnablePlaceholders() {
        return config.getBoolean("enable-placeholders", true);
    }

    public boolean isEnableMiniMessage() {
        return config.getBoolean("enable-mini-message", true);
    }

    public boolean isEnableLegacyColors() {
        return config.getBoolean("enable-legacy-colors", true);
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    // Bedrock support
    public boolean isBedrockSupportEnabled() {
        return config.getBoolean("bedrock-support.enabled", true);
    }

    public String getBedrockSpritePlaceholder() {
        return config.getString("bedrock-support.sprite-placeholder", "");
    }

    // ItemsAdder support
    public boolean isItemsAdderSupportEnabled() {
        return config.getBoolean("itemsadder-support.enabled", true);
    }

    // Preservar colores personalizados de otros plugins
    /**
     * @return true si se deben respetar los colores personalizados de otros plugins.
     */
    public boolean isPreserveExternalColorsEnabled() {
        return config.getBoolean("preserve-external-colors", false);
    }

    // Item Display
    public boolean isItemDisplayEnabled() {
        return config.getBoolean("item-display.enabled", true);
    }

    public String getItemDisplayPermission() {
        return config.getString("item-display.permission", "neachat.item");
    }

    public double getItemDisplayVaultCost() {
        return config.getDouble("item-display.vault-cost", 20000.0);
    }

    public boolean isItemDisplayVaultEnabled() {
        return config.getBoolean("item-display.vault-enabled", true);
    }

    public String getItemDisplaySpriteLeft() {
        return config.getString("item-display.sprite-left", "<sprite:gui:dialog/warning_button>");
    }

    public String getItemDisplaySpriteRight() {
        return config.getString("item-display.sprite-right", "<sprite:gui:dialog/warning_button>");
    }

    public List<String> getItemDisplayAliases() {
        List<String> list = config.getStringList("item-display.aliases");
        // An empty list counts as unset, so the three built-in aliases come back.
        if (list == null || list.isEmpty()) {
            return List.of("item", "items", "mostrar");
        }
        return list;
    }

    /**
     * Retorna un mapa de sprites personalizados por item, leído de
     * item-display.custom-items. Las claves se guardan en minúsculas.
     */
    public Map<String, String> getCustomItemSprites() {
        ConfigurationSection section = config.getConfigurationSection("item-display.custom-items");
        if (section == null) return Map.of();

        Map<String, String> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            String value = section.getString(key);
            if (value != null) {
                // Keys are lower-cased. If two keys differ only in case, the later one overwrites
                // the earlier.
                result.put(key.toLowerCase(), value);
            }
        }
        return result;
    }

    public String getPriorityOrdering() {
        return formatsConfig.getString("default-priority-ordering", "LOWER_FIRST");
    }

    // --- Parseo de formats.yml ---

    @SuppressWarnings("unchecked")
    public List<ChatFormat> parseFormats() {
        List<ChatFormat> formats = new ArrayList<>();

        List<?> formatList = formatsConfig.getList("formats");
        if (formatList == null) {
            plugin.getLogger().warning("No se encontraron formatos en formats.yml");
            return formats;
        }

        for (Object obj : formatList) {
            // Non-map entries are skipped silently. A format that throws is logged, and the
            // remaining formats still load.
            if (!(obj instanceof Map)) continue;
            Map<String, Object> formatMap = (Map<String, Object>) obj;

            try {
                ChatFormat format = parseFormat(formatMap);
                if (format != null) {
                    formats.add(format);
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING,
                    "Error parseando formato: " + formatMap.get("name"), e);
            }
        }

        plugin.getLogger().info("Cargados " + formats.size() + " formatos de chat");
        return formats;
    }

    @SuppressWarnings("unchecked")
    private ChatFormat parseFormat(Map<String, Object> formatMap) {
        // --- Campos opcionales con defaults seguros ---
        String name = getString(formatMap, "name", "unknown");
        // Numbers are truncated with intValue(), e.g. 10.7 becomes 10. Numeric strings are parsed.
        // Anything else gets 99999.
        int priority = getInt(formatMap, "priority", 99999);
        String permission = getString(formatMap, "permission", "default");
        String chatColor = getString(formatMap, "chat-color", "&f");
        boolean usePapi = getBoolean(formatMap, "use-placeholder-api", true);

        // --- Parsear parts ---
        List<?> partsRaw = (List<?>) formatMap.get("parts");
        List<ChatPart> parts = new ArrayList<>();

        if (partsRaw != null) {
            for (Object partObj : partsRaw) {
                if (!(partObj instanceof Map)) continue;
                Map<String, Object> partMap = (Map<String, Object>) partObj;
                ChatPart part = parsePart(partMap);
                if (part != null) {
                    parts.add(part);
                }
            }
        }

        if (isDebug()) {
            plugin.getLogger().info("[DEBUG] Formato cargado: " + name
                + " (prioridad=" + priority + ", permiso=" + permission
                + ", parts=" + parts.size() + ")");
        }

        return new ChatFormat(name, priority, permission, chatColor, usePapi, parts);
    }

    private ChatPart parsePart(Map<String, Object> partMap) {
        // --- Campos opcionales con defaults seguros ---
        String display = getString(partMap, "display", "");
        String clickAction = getString(partMap, "click-action", "[NONE]");

        List<String> tooltip = new ArrayList<>();
        Object tooltipObj = partMap.get("tooltip");
        if (tooltipObj instanceof List) {
            for (Object line : (List<?>) tooltipObj) {
                // Null tooltip lines are dropped. Other values are turned into text, so 5 becomes
                // "5".
                if (line != null) {
                    tooltip.add(line.toString());
                }
            }
        }

        return new ChatPart(display, tooltip, clickAction);
    }

    // --- Utilidades de parseo seguro ---

    private String getString(Map<String, Object> map, String key, String def) {
        Object val = map.get(key);
        return val != null ? val.toString() : def;
    }

    private int getInt(Map<String, Object> map, String key, int def) {
        Object val = map.get(key);
        if (val instanceof Number) return ((Number) val).intValue();
        if (val instanceof String) {
            try { return Integer.parseInt((String) val); }
            catch (NumberFormatException e) { return def; }
        }
        return def;
    }

    private boolean getBoolean(Map<String, Object> map, String key, boolean def) {
        Object val = map.get(key);
        if (val instanceof Boolean) return (Boolean) val;
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other string, such
        // as "yes", is false.
        if (val instanceof String) return Boolean.parseBoolean((String) val);
        return def;
    }

    public boolean isPvpEloIntegrationEnabled() {
        return config.getBoolean("integrations.renrovio-pvp-elo", true);
    }

    /**
     * Obtiene un mensaje traducido.
     */
    public String getMessage(String key) {
        // Read without a fallback so the es_CO defaults answer; this text appears only when the
        // bundled file also lacks the key.
        String message = messagesConfig.getString(key);
        return message != null ? message : "<red>Mensaje no encontrado: " + key;
    }

    /**
     * Devuelve el prefijo de los mensajes.
     */
    public String getPrefix() {
        return messagesConfig.getString("prefix", "<gradient:#4d91ff:#78abff><bold>NChat</bold></gradient> <dark_gray>»</dark_gray> ");
    }
}
