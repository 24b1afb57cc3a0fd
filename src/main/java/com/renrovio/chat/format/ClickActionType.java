package com.renrovio.chat.format;

/**
 * Tipos de acciones de click disponibles para formatos de chat.
 */
public enum ClickActionType {
    NONE,
    RUN_COMMAND,
    SUGGEST_COMMAND,
    OPEN_URL,
    COPY_TO_CLIPBOARD;

    /**
     * Parsea el tipo desde un string con formato "[TIPO] valor".
     *
     * @param raw String sin procesar del formato
     * @return La acción correspondiente
     */
    public static ClickActionType fromString(String raw) {
        if (raw == null || raw.isEmpty()) return NONE;

        final String upper = raw.trim().toUpperCase();
        if (upper.startsWith("[NONE]")) return NONE;
        if (upper.startsWith("[SUGGEST]")) return SUGGEST_COMMAND;
        if (upper.startsWith("[RUN]")) return RUN_COMMAND;
        if (upper.startsWith("[OPEN]")) return OPEN_URL;
        if (upper.startsWith("[COPY]")) return COPY_TO_CLIPBOARD;
        // Bracketed forms are checked first. The bare forms only test the prefix, so "SUGGEST
        // /msg" gives SUGGEST_COMMAND, and so does any word starting with SUGGEST.
        if (upper.startsWith("SUGGEST")) return SUGGEST_COMMAND;
        if (upper.startsWith("RUN")) return RUN_COMMAND;
        if (upper.startsWith("OPEN")) return OPEN_URL;
        if (upper.startsWith("COPY")) return COPY_TO_CLIPBOARD;
        return NONE;
    }

    /**
     * Extrae el valor desde un string con formato "[TIPO] valor".
     *
     * @param raw String sin procesar del formato
     * @return El valor después del corchete de cierre o, si no lo hay, después del primer espacio; "" en otro caso
     */
    public static String extractValue(String raw) {
        if (raw == null || raw.isEmpty()) return "";

        // The first ']' anywhere counts. "[COPY] abc" gives "abc". "[RUN]" alone has nothing after
        // ']' and no space, so it gives "".
        int bracketEnd = raw.indexOf(']');
        if (bracketEnd >= 0 && bracketEnd + 1 < raw.length()) {
            return raw.substring(bracketEnd + 1).trim();
        }

        int spaceIdx = raw.indexOf(' ');
        if (spaceIdx >= 0) {
            return raw.substring(spaceIdx + 1).trim();
        }

        return "";
    }
}
