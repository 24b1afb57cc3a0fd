package com.renrovio.chat.processor;

import com.renrovio.chat.emoji.EmojiManager;
import com.renrovio.chat.hook.ItemsAdderHook;
import com.renrovio.chat.hook.LuckPermsHook;
import com.renrovio.chat.hook.PlaceholderHook;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.entity.Player;

/**
 * Procesador de texto del chat.
 *
 * Convierte colores legacy (&amp; y §) a MiniMessage, resuelve los placeholders
 * de los formatos y construye el mensaje del jugador con su color,
 * el [item], los emojis de ItemsAdder y los emojis propios.
 */
public class TextProcessor {

    /** MiniMessage compartido */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /** Códigos legacy (&amp;x o §x, cualquier mayúscula) y hex (&amp;#RRGGBB o §#RRGGBB). */
    private static final Pattern LEGACY_PATTERN = Pattern.compile("[&§](?:#([0-9a-fA-F]{6})|([0-9a-fA-Fk-oK-OrR]))");

    /** Color hex suelto, p. ej. #ff5555. */
    private static final Pattern HEX_PATTERN = Pattern.compile("#[0-9a-fA-F]{6}");

    /** Código legacy → tag de MiniMessage. */
    private static final Map<Character, String> LEGACY_TAGS = Map.ofEntries(
            Map.entry('0', "black"),
            Map.entry('1', "dark_blue"),
            Map.entry('2', "dark_green"),
            Map.entry('3', "dark_aqua"),
            Map.entry('4', "dark_red"),
            Map.entry('5', "dark_purple"),
            Map.entry('6', "gold"),
            Map.entry('7', "gray"),
            Map.entry('8', "dark_gray"),
            Map.entry('9', "blue"),
            Map.entry('a', "green"),
            Map.entry('b', "aqua"),
            Map.entry('c', "red"),
            Map.entry('d', "light_purple"),
            Map.entry('e', "yellow"),
            Map.entry('f', "white"),
            Map.entry('k', "obfuscated"),
            Map.entry('l', "bold"),
            Map.entry('m', "strikethrough"),
            Map.entry('n', "underlined"),
            Map.entry('o', "italic"),
            Map.entry('r', "reset")
    );

    // Hooks
    private PlaceholderHook placeholderHook;
    private final LuckPermsHook luckPermsHook;
    private ItemsAdderHook itemsAdderHook;

    // Emojis y [item]
    private EmojiManager emojiManager;
    private ItemDisplayProcessor itemDisplayProcessor;

    // Opciones de config.yml
    private boolean enablePlaceholders;
    private boolean enableLegacyColors;
    private boolean enableMiniMessage;
    private boolean enableItemsAdder;
    private boolean preserveExternalColors;
    private boolean enableItemDisplay;

    public TextProcessor(PlaceholderHook placeholderHook, LuckPermsHook luckPermsHook) {
        this.placeholderHook = placeholderHook;
        this.luckPermsHook = luckPermsHook;
    }

    public void setEnablePlaceholders(boolean enablePlaceholders) {
        this.enablePlaceholders = enablePlaceholders;
    }

    public void setEnableLegacyColors(boolean enableLegacyColors) {
        this.enableLegacyColors = enableLegacyColors;
    }

    public void setEnableMiniMessage(boolean enableMiniMessage) {
        this.enableMiniMessage = enableMiniMessage;
    }

    public void setPlaceholderHook(PlaceholderHook placeholderHook) {
        this.placeholderHook = placeholderHook;
    }

    public void setItemsAdderHook(ItemsAdderHook itemsAdderHook) {
        this.itemsAdderHook = itemsAdderHook;
    }

    public void setEnableItemsAdder(boolean enableItemsAdder) {
        this.enableItemsAdder = enableItemsAdder;
    }

    public void setEmojiManager(EmojiManager emojiManager) {
        this.emojiManager = emojiManager;
    }

    public void setPreserveExternalColors(boolean preserveExternalColors) {
        this.preserveExternalColors = preserveExternalColors;
    }

    public void setItemDisplayProcessor(ItemDisplayProcessor itemDisplayProcessor) {
        this.itemDisplayProcessor = itemDisplayProcessor;
    }

    public void setEnableItemDisplay(boolean enableItemDisplay) {
        this.enableItemDisplay = enableItemDisplay;
    }

    /**
     * Convierte códigos legacy (&amp;c, §l, &amp;#RRGGBB...) a tags de MiniMessage.
     * Los tags de MiniMessage que ya tenga el texto se mantienen.
     *
     * @param text Texto con códigos legacy
     * @return Texto en formato MiniMessage, o null si el texto es null
     */
    public String convertLegacyToMiniMessage(String text) {
        if (text == null) return null;
        return LEGACY_PATTERN.matcher(text).replaceAll(m -> m.group(1) != null
                ? "<#" + m.group(1) + ">"
                : "<" + LEGACY_TAGS.get(Character.toLowerCase(m.group(2).charAt(0))) + ">");
    }

    /**
     * Normaliza el chat-color de un formato a MiniMessage.
     *
     * @param chatColor Color del formato (&amp;f, #RRGGBB, &lt;gray&gt;...)
     * @return Color en formato MiniMessage, o "" si es null o vacío
     */
    public String normalizeChatColor(String chatColor) {
        if (chatColor == null || chatColor.isBlank()) return "";
        String color = chatColor.trim();
        // Un hex suelto se envuelve como tag: #ff5555 → <#ff5555>
        if (HEX_PATTERN.matcher(color).matches()) {
            return "<" + color + ">";
        }
        return convertLegacyToMiniMessage(color);
    }

    /**
     * Procesa el texto de una parte del formato (display o línea de tooltip).
     *
     * Sustituye {player}, {name}, {displayName} y {message}, aplica PlaceholderAPI
     * si corresponde y parsea colores legacy y MiniMessage.
     *
     * @param text    Texto de la parte
     * @param player  Jugador que envía el mensaje
     * @param message Mensaje original del jugador
     * @param usePapi Si el formato usa PlaceholderAPI
     * @return Component parseado
     */
    public Component processFormatText(String text, Player player, String message, boolean usePapi) {
        String result = text
                .replace("{player}", player.getName())
                .replace("{name}", player.getName())
                // El displayName entra como componente al parsear, así su color no se extiende al
                // resto del texto.
                .replace("{displayName}", "<display_name>");

        if (usePapi && enablePlaceholders) {
            result = placeholderHook.setPlaceholders(player, result);
        }

        // {message} se sustituye después de PlaceholderAPI para que el texto del jugador no
        // resuelva placeholders. Sus tags se escapan para que no inyecte MiniMessage.
        result = result.replace("{message}", MINI.escapeTags(message));

        // El texto del formato es del servidor: legacy y MiniMessage siempre, igual que FormatCache.
        return MINI.deserialize(convertLegacyToMiniMessage(result),
                Placeholder.component("display_name", player.displayName()));
    }

    /**
     * Procesa el mensaje del jugador con el color del formato.
     *
     * Aplica el [item], los emojis de ItemsAdder, MiniMessage y colores legacy
     * según la configuración, y por último los emojis propios.
     *
     * @param rawMessage Mensaje del jugador (con códigos legacy &amp;)
     * @param player     Jugador que envía el mensaje
     * @param chatColor  chat-color del formato
     * @return Component del mensaje
     */
    public Component processPlayerMessage(String rawMessage, Player player, String chatColor) {
        String color = normalizeChatColor(chatColor);

        // Partes del mensaje: texto (String) y el componente del ítem
        List<Object> parts = List.of(rawMessage);
        if (enableItemDisplay && itemDisplayProcessor != null) {
            ItemDisplayProcessor.ProcessResult result = itemDisplayProcessor.process(rawMessage, player);
            if (result.success) {
                parts = result.parts;
            } else if (result.processed) {
                parts = List.of(result.cleanMessage);
            }
        }

        Component message = Component.empty();
        for (Object part : parts) {
            if (part instanceof Component itemComponent) {
                message = message.append(itemComponent);
                continue;
            }

            String text = (String) part;
            if (enableItemsAdder && itemsAdderHook != null) {
                text = itemsAdderHook.processEmojis(text);
            }
            // Escapar antes de convertir legacy: los tags que escribe el jugador quedan como
            // texto y los colores convertidos sí se aplican.
            if (!enableMiniMessage) {
                text = MINI.escapeTags(text);
            }
            if (enableLegacyColors || preserveExternalColors) {
                text = convertLegacyToMiniMessage(text);
            }
            message = message.append(MINI.deserialize(color + text));
        }

        if (emojiManager != null) {
            message = emojiManager.process(message, player, color);
        }
        return message;
    }
}
