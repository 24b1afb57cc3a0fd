package com.renrovio.chat.emoji;

/**
 * Entrada de emoji con su keyword, tag sprite y categoría.
 * Contiene los datos necesarios para mostrar cada emoji sin re-parsear el YAML.
 */
public class EmojiEntry {

    /** Keyword sin los dos puntos. */
    public final String keyword;

    /** Tag sprite en formato MiniMessage. */
    public final String spriteTag;

    /** Categoría tomada de los comentarios de emojis.yml (sin #). */
    public final String category;

    /**
     * Values are stored as given, with no null checks, so a null tag or category passes straight
     * through.
     */
    public EmojiEntry(String keyword, String spriteTag, String category) {
        this.keyword   = keyword;
        this.spriteTag = spriteTag;
        this.category  = category;
    }
}
