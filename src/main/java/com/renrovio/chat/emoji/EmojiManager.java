/*
 * Loads emoji keywords and their MiniMessage sprite tags from emojis.yml in the plugin data
 * folder, then turns matching words in chat components into clickable sprite components. load()
 * fills emojiMap from the parsed YAML, then scans the file's raw lines a second time to attach
 * category headers, filling emojiCategories and emojiList in file order. process() reads only the
 * state load() leaves behind: until a load finds at least one emoji, it returns its input
 * unchanged. The player settings manager is optional; without it, process() uses a fresh
 * PlayerSettings with its default values.
 */
package com.renrovio.chat.emoji;

import com.renrovio.chat.RenrovioChat;
import com.renrovio.chat.settings.PlayerSettings;
import com.renrovio.chat.settings.PlayerSettingsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Gestor de emojis basado en emojis.yml.
 *
 * Características:
 * - Lee las categorías desde los comentarios dentro de la sección emojis.
 * - Parsea entradas literales: <key>: <tag>
 * - Procesa mensajes inyectando los tags sprite nativos de Minecraft.
 */
public class EmojiManager {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final RenrovioChat        plugin;
    /**
     * Set after construction through setPlayerSettingsManager and may stay null.
     */
    private PlayerSettingsManager playerSettingsManager;

    /** Mapa global: keyword (sin :) → tag sprite MiniMessage. */
    private final Map<String, String> emojiMap     = new LinkedHashMap<>();

    /** Mapa secundario: keyword (sin :) → categoría (sin #). */
    private final Map<String, String> emojiCategories = new LinkedHashMap<>();

    /** Lista ordenada de entradas (preserva orden del YAML). */
    private final List<EmojiEntry> emojiList = new ArrayList<>();

    /**
     * Stays null until a load finds at least one emoji; process() treats null as nothing loaded.
     */
    private Pattern emojiPattern = null;

    public EmojiManager(RenrovioChat plugin) {
        this.plugin = plugin;
    }

    public void setPlayerSettingsManager(PlayerSettingsManager manager) {
        this.playerSettingsManager = manager;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CARGA DE CONFIGURACIÓN
    // ─────────────────────────────────────────────────────────────────────────

    public void load() {
        // Clearing first makes reload() replace the previous set instead of merging into it.
        // emojiPattern is not reset here, so after a failed reload process() still returns early
        // through its emojiMap.isEmpty() check.
        emojiMap.clear();
        emojiCategories.clear();
        emojiList.clear();

        File file = new File(plugin.getDataFolder(), "emojis.yml");
        // saveResource with false copies the bundled default only when no file exists, so an
        // edited emojis.yml is not overwritten.
        if (!file.exists()) {
            try {
                plugin.saveResource("emojis.yml", false);
            } catch (Exception e) {
                plugin.getLogger().warning("[NW-Chat] No se pudo guardar emojis.yml por defecto: " + e.getMessage());
            }
        }

        // Checked again because the copy above can fail or the resource can be absent; returning
        // here leaves every collection empty.
        if (!file.exists()) {
            plugin.getLogger().warning("[NW-Chat] No se encontró el archivo emojis.yml.");
            return;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        if (config.isConfigurationSection("emojis")) {
            // getKeys(false) reads only the direct children of emojis, and null or empty values
            // are skipped.
            for (String key : config.getConfigurationSection("emojis").getKeys(false)) {
                String value = config.getString("emojis." + key);
                if (value != null && !value.isEmpty()) {
                    // Keys are lowercased, so entries that differ only in case collapse into one:
                    // the later value wins, while the first entry's position is kept.
                    emojiMap.put(key.toLowerCase(), value);
                }
            }
        }

        emojiPattern = buildPattern(emojiMap);

        try {
            // Category names live in comment lines, so the raw text is scanned line by line
            // alongside the parsed map.
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Entries that appear before any category header fall into Otros.
            String currentCategory = "Otros";
            boolean insideEmojis = false;

            for (String line : lines) {
                line = line.trim();
                if (line.startsWith("emojis:")) {
                    insideEmojis = true;
                    continue;
                }
                // insideEmojis is never reset, so every line after the emojis: header is scanned,
                // including any later sections.
                if (!insideEmojis) continue;

                // Comentarios del tipo "# Categoría / ..." fijan la categoría de las entradas siguientes
                if (line.startsWith("#")) {
                    // For example, "# Caras / Faces" becomes "Caras / Faces". It has a slash and
                    // no angle bracket or colon, so the text before the slash, "Caras", becomes
                    // the category. Text before the slash that holds [ES], [EN] or http is
                    // ignored.
                    String cleaned = line.replaceAll("^[#\\s\\-\u2500=\u00e2\u201d\u20ac]+", "").trim();
                    if (cleaned.contains("/") && !cleaned.contains("<") && !cleaned.contains(">") && !cleaned.contains(":")) {
                        String potentialCat = cleaned.split("/")[0].trim();
                        if (!potentialCat.isEmpty() && !potentialCat.contains("[ES]") && !potentialCat.contains("[EN]") && !potentialCat.contains("http")) {
                            currentCategory = potentialCat;
                        }
                    }
                    continue;
                }

                if (line.contains(":")) {
                    // The key is the text before the first colon, lowercased to match emojiMap, so
                    // "Smile: ..." gives "smile". Every key gets a category, but only keys with a
                    // loaded sprite enter emojiList.
                    String key = line.split(":")[0].trim().toLowerCase();
                    if (key.isEmpty() || key.equals("emojis")) continue;

                    emojiCategories.put(key, currentCategory);
                    String sprite = emojiMap.get(key);
                    if (sprite != null) {
                        emojiList.add(new EmojiEntry(key, sprite, currentCategory));
                    }
                }
            }
        } catch (Exception e) {
            // A read failure here keeps the emoji map already loaded; only the categories and the
            // ordered list may be partial.
            plugin.getLogger().warning("[NW-Chat] Error al leer categorías de emojis.yml: " + e.getMessage());
        }

        // The § codes color this console log line.
        plugin.getLogger().info("\u00a7a[NW-Chat] Emojis cargados exitosamente: \u00a7f" + emojiMap.size() + " emojis.");
    }

    public void reload() {
        load();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PROCESAMIENTO — reemplaza :keyword: y palabras aisladas por sprites.
    // ─────────────────────────────────────────────────────────────────────────

    public Component process(Component input, Player sender, String chatColor) {
        // Either permission node enables emojis; a sender with neither gets the message back
        // untouched.
        if (!sender.hasPermission("neachat.emojis") && !sender.hasPermission("neaworldchat.emojis")) {
            return input;
        }
        if (emojiPattern == null || emojiMap.isEmpty()) return input;

        PlayerSettings settings = (playerSettingsManager != null)
                ? playerSettingsManager.getSettings(sender.getUniqueId())
                : new PlayerSettings();
        // A player who turned emojis off gets the message unchanged.
        if (!settings.isEmojisEnabled()) return input;

        // The chat color is parsed once per message and appended after every sprite by
        // buildEmojiComponent. A null or blank color gives Component.empty(), which makes that
        // method return the bare sprite.
        Component colorRestoreComponent = (chatColor != null && !chatColor.isBlank()) ? MINI.deserialize(chatColor) : Component.empty();
        Component result = input;
        
        boolean autoReplace = settings.isAutoReplaceEmojis();

        // One replacement pass per keyword, longest first, so a bare "fire-big" is not cut short
        // by "fire".
        List<String> keywords = new ArrayList<>(emojiMap.keySet());
        keywords.sort((a, b) -> Integer.compare(b.length(), a.length()));
        for (String keyword : keywords) {
            String spriteTag = emojiMap.get(keyword);

            Pattern p;
            if (autoReplace) {
                // With auto-replace, ":fire:" matches anywhere, case-insensitively. A bare "fire"
                // matches only when no letter, digit, underscore or colon touches it: "FIRE!"
                // matches, but "campfire" and "fire_2" do not.
                p = Pattern.compile("(?i)(?::" + Pattern.quote(keyword) + ":|(?<![\\w:])" + Pattern.quote(keyword) + "(?![\\w:]))");
            } else {
                // Without auto-replace, only the colon form such as ":fire:" is replaced.
                p = Pattern.compile("(?i):" + Pattern.quote(keyword) + ":");
            }

            // Built once per keyword and returned for every match in this pass.
            Component replacementComp = buildEmojiComponent(keyword, spriteTag, colorRestoreComponent);
            result = result.replaceText(builder -> builder
                .match(p)
                .replacement((matchResult, b) -> replacementComp));
        }

        return result;
    }

    private Component buildEmojiComponent(String keyword, String spriteTag, Component colorRestoreComponent) {
        Component hoverText = MINI.deserialize("<#a4b0be>Emoji: <#ffa502>:" + keyword + ":")
                .decoration(TextDecoration.ITALIC, false);
        
        // The sprite is forced white and non-italic. Hovering shows the colon form of the keyword,
        // and clicking puts ":keyword:" into the player's chat box as a suggestion.
        Component spriteComp = MINI.deserialize(spriteTag)
                .color(NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false)
                .hoverEvent(HoverEvent.showText(hoverText))
                .clickEvent(ClickEvent.suggestCommand(":" + keyword + ":"));

        // Without a chat color the sprite is returned alone; otherwise it is wrapped in an empty
        // parent, with the color component as the following sibling.
        if (colorRestoreComponent.equals(Component.empty())) {
            return spriteComp;
        } else {
            return Component.empty().append(spriteComp).append(colorRestoreComponent);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // UTILIDADES INTERNAS
    // ─────────────────────────────────────────────────────────────────────────

    private Pattern buildPattern(Map<String, String> map) {
        // Combines every keyword into one case-insensitive alternation with the same colon and
        // bare-word rules process() uses. Longest keywords come first, so a longer keyword wins
        // over a shorter one at the same position. An empty map gives null.
        if (map.isEmpty()) return null;

        List<String> sortedKeys = new ArrayList<>(map.keySet());
        sortedKeys.sort((a, b) -> Integer.compare(b.length(), a.length()));

        StringBuilder regex = new StringBuilder("(?i)(");
        boolean first = true;
        for (String key : sortedKeys) {
            if (!first) regex.append("|");
            regex.append("(?::").append(Pattern.quote(key)).append(":|(?<![\\w:])").append(Pattern.quote(key)).append("(?![\\w:]))");
            first = false;
        }
        regex.append(")");
        return Pattern.compile(regex.toString());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // API PÚBLICA
    // ─────────────────────────────────────────────────────────────────────────

    public Map<String, String> getEmojiMap() {
        // This is a read-only view, so it shows the contents left by any later reload.
        return Collections.unmodifiableMap(emojiMap);
    }

    /**
     * The language argument is ignored; each lang overload returns the same data as its
     * no-argument form.
     */
    public Map<String, String> getEmojiMap(String lang) {
        return getEmojiMap();
    }

    public Map<String, String> getEmojiCategories() {
        return Collections.unmodifiableMap(emojiCategories);
    }

    public Map<String, String> getEmojiCategories(String lang) {
        return getEmojiCategories();
    }

    public List<EmojiEntry> getEmojiList() {
        return Collections.unmodifiableList(emojiList);
    }

    public List<EmojiEntry> getEmojiList(String lang) {
        return getEmojiList();
    }

    public List<String> getEmojiNames() {
        // Unlike the other getters, this returns a new modifiable copy in YAML order.
        return new ArrayList<>(emojiMap.keySet());
    }

    public List<String> getEmojiNames(String lang) {
        return getEmojiNames();
    }

    public int getEmojiCount() {
        return emojiMap.size();
    }
    
    public int getEmojiCount(String lang) {
        return getEmojiCount();
    }

    public String getPlayerLanguage(Player player) {
        // Returns es_CO for every player.
        return "es_CO";
    }
}
