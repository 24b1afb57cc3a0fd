/*
 * Expands PlaceholderAPI placeholders for a player only when that plugin was loaded at
 * construction and the text contains '%'; otherwise, or when expansion throws, the input comes
 * back unchanged.
 */
package com.renrovio.chat.hook;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Hook para PlaceholderAPI.
 *
 * Los placeholders solo se procesan si el texto contiene '%'.
 */
public class PlaceholderHook {

    private final boolean available;

    public PlaceholderHook() {
        // Checked once here, so a plugin loaded later is not seen.
        this.available = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public String setPlaceholders(Player player, String text) {
        // Null text returns null.
        if (!available || text == null || !text.contains("%")) return text;
        try {
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Exception e) {
            return text;
        }
    }

    public boolean isAvailable() {
        return available;
    }
}
