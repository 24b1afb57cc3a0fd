package com.renrovio.chat.format;

import com.renrovio.chat.processor.TextProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Caché de tooltips parseados para formatos de chat.
 * Pre-parsea tooltips estáticos al cargar, excluyendo los dinámicos.
 */
public class FormatCache {

    /**
     * Keyed "formatName:partIndex". Only tooltips without placeholders are stored.
     */
    private final Map<String, List<Component>> tooltipCache = new HashMap<>();
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private TextProcessor textProcessor;

    public void setTextProcessor(TextProcessor textProcessor) {
        this.textProcessor = textProcessor;
    }

    /**
     * Pre-parsea los tooltips estáticos de todos los formatos.
     *
     * @param formats Lista de formatos a pre-parsear
     */
    public void preParseFormats(List<ChatFormat> formats) {
        // Cleared first so formats removed on reload leave no old entries.
        tooltipCache.clear();

        for (ChatFormat format : formats) {
            for (int i = 0; i < format.getParts().size(); i++) {
                ChatPart part = format.getParts().get(i);
                // Tooltips with placeholders are not cached. getCachedTooltip returns null for
                // them, and they must be parsed per message.
                if (part.hasTooltip() && !containsDynamicPlaceholders(part.getTooltip())) {
                    // For example, part 2 of format "vip" is stored under "vip:2".
                    String key = format.getName() + ":" + i;
                    List<Component> parsed = part.getTooltip().stream()
                        .map(this::parseText)
                        .toList();
                    tooltipCache.put(key, parsed);
                }
            }
        }
    }

    /**
     * Obtiene el tooltip cacheado para un formato y parte específicos.
     *
     * @param formatName Nombre del formato
     * @param partIndex Índice de la parte
     * @return Lista de Components del tooltip, o null si no está cacheado
     */
    public List<Component> getCachedTooltip(String formatName, int partIndex) {
        return tooltipCache.get(formatName + ":" + partIndex);
    }

    /**
     * Invalida el caché.
     */
    public void invalidate() {
        tooltipCache.clear();
    }

    /**
     * Parsea un string a Component preservando colores legacy.
     *
     * @param text Texto con formato legacy
     * @return Component parseado
     */
    private Component parseText(String text) {
        if (text == null || text.isEmpty()) return Component.empty();
        // Convertir códigos legacy para evitar que MiniMessage los interprete como texto normal
        if (textProcessor != null) {
            text = textProcessor.convertLegacyToMiniMessage(text);
        }
        return MINI_MESSAGE.deserialize(text);
    }

    /**
     * Verifica si un tooltip contiene placeholders dinámicos.
     *
     * @param lines Líneas del tooltip
     * @return true si contiene % o {player}, {name}, {message}, {displayName}
     */
    private boolean containsDynamicPlaceholders(List<String> lines) {
        for (String line : lines) {
            // Any '%' counts as dynamic, so a literal percent sign also keeps a tooltip out of the
            // cache.
            if (line.contains("%") || line.contains("{player}") ||
                line.contains("{name}") || line.contains("{message}") ||
                line.contains("{displayName}")) {
                return true;
            }
        }
        return false;
    }
}
