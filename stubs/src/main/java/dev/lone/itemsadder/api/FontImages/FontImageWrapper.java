// Stand-in for ItemsAdder's FontImageWrapper (not the real plugin): a few font images, each a private-use
// character, put in place of their :name: placeholders.
package dev.lone.itemsadder.api.FontImages;

import java.util.Map;

public final class FontImageWrapper {

    private static final Map<String, String> FONT_IMAGES = Map.of(
            "crown", "\uE001",
            "coin", "\uE002",
            "fire", "\uE003");

    private FontImageWrapper() {
    }

    public static String searchForPlaceholders(String text, boolean onlyDefaultFont) {
        for (Map.Entry<String, String> image : FONT_IMAGES.entrySet()) {
            text = text.replace(":" + image.getKey() + ":", image.getValue());
        }
        return text;
    }
}
