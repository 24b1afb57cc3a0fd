package com.renrovio.chat.hook;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hook para ItemsAdder (emojis personalizados).
 *
 * Resuelve todos los patrones :emoji: y :ns:emoji: via FontImageWrapper.searchForPlaceholders().
 */
public class ItemsAdderHook {

    /** Patrón global para capturar :nombre_emoji: y :namespace:emoji: */
    private static final Pattern EMOJI_PATTERN = Pattern.compile(":([a-zA-Z0-9_\\-]+(?::[a-zA-Z0-9_\\-]+)?):");

    /**
     * Becomes true once either overload of searchForPlaceholders is found. processEmojis relies on
     * searchForPlaceholderMethod being non-null whenever this is true.
     */
    private boolean available = false;

    private Class<?> fontImageClass = null;
    private Method searchForPlaceholderMethod = null;

    public ItemsAdderHook() {
        try {
            fontImageClass = Class.forName("dev.lone.itemsadder.api.FontImages.FontImageWrapper");
            searchForPlaceholderMethod = fontImageClass.getMethod(
                    "searchForPlaceholders", String.class, boolean.class
            );
            available = true;
        } catch (ClassNotFoundException e) {
            // ItemsAdder no instalado - operación normal
        } catch (NoSuchMethodException e) {
            // Reached only after the class loaded, so fontImageClass is set here. Falls back to
            // the one-argument overload; if that is missing too, the hook stays unavailable.
            try {
                searchForPlaceholderMethod = fontImageClass.getMethod("searchForPlaceholders", String.class);
                available = true;
            } catch (Exception ex) {
                Logger.getLogger("RenrovioChat").log(
                        Level.WARNING,
                        "[ItemsAdderHook] Método 'searchForPlaceholders' no encontrado: " + ex.getMessage()
                );
            }
        } catch (Exception e) {
            Logger.getLogger("RenrovioChat").log(
                    Level.WARNING,
                    "[ItemsAdderHook] Error al inicializar el hook de ItemsAdder: " + e.getMessage()
            );
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Procesa todos los emojis en el mensaje.
     * Resuelve :emoji_name: y :namespace:emoji_name: a caracteres de sprite de fuente.
     *
     * @param text El texto a procesar
     * @return El texto con todos los emojis resueltos
     */
    public String processEmojis(String text) {
        if (!available || text == null || text.isEmpty()) return text;
        // Every emoji form contains a colon, so text without one skips the reflective call
        // entirely.
        if (!text.contains(":")) return text;

        String result;
        // Llamada reflexiva - retorna un String
        try {
            // The call shape follows the overload found at construction. A null target means the
            // method is invoked as static.
            if (searchForPlaceholderMethod.getParameterCount() == 2) {
                result = (String) searchForPlaceholderMethod.invoke(null, text, false);
            } else {
                result = (String) searchForPlaceholderMethod.invoke(null, text);
            }
        } catch (Exception e) {
            return text; // Fallback silencioso
        }
        // A failed call or a null result both return the input unchanged.
        return result != null ? result : text;
    }

    /**
     * Comprueba si el texto contiene emojis de ItemsAdder.
     */
    public boolean containsEmojis(String text) {
        // Does not depend on available. For example ":smile:" and ":pack:smile:" match, but "a:b"
        // does not.
        if (text == null || !text.contains(":")) return false;
        Matcher m = EMOJI_PATTERN.matcher(text);
        return m.find();
    }
}
