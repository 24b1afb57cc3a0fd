/*
 * Reads the sprite listings bundled as plugin resources under atlases/, one text file per atlas.
 * For each atlas it keeps the sprite names no wider or taller than 16 pixels. loadAtlases() must
 * run before the query methods return anything: it clears and refills spritesByAtlas, and the
 * lookup, search and category methods only read that map. Atlases whose file is missing or yields
 * no sprites are left out entirely.
 */
package com.renrovio.chat.format;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gestiona los atlases de sprites de Minecraft vanilla.
 * Lee los listados de resources/atlases/ y conserva solo los sprites de hasta 16px.
 */
public class SpriteManager {

    /**
     * Sprites with a width or height above this are dropped; a size of exactly 16 is kept.
     */
    private static final int MAX_SPRITE_SIZE = 16;

    private final Map<String, List<String>> spritesByAtlas = new LinkedHashMap<>();

    /**
     * Map.ofEntries has no defined iteration order, so atlases are loaded, and listed by
     * getAtlasNames(), in an order unrelated to this listing.
     */
    private static final Map<String, String> ATLAS_FILES = Map.ofEntries(
        Map.entry("blocks", "minecraft_textures_atlas_blocks.png.txt"),
        Map.entry("items", "minecraft_textures_atlas_items.png.txt"),
        Map.entry("gui", "minecraft_textures_atlas_gui.png.txt"),
        Map.entry("particles", "minecraft_textures_atlas_particles.png.txt"),
        Map.entry("paintings", "minecraft_textures_atlas_paintings.png.txt"),
        Map.entry("map_decorations", "minecraft_textures_atlas_map_decorations.png.txt"),
        Map.entry("banner_patterns", "minecraft_textures_atlas_banner_patterns.png.txt"),
        Map.entry("shield_patterns", "minecraft_textures_atlas_shield_patterns.png.txt"),
        Map.entry("armor_trims", "minecraft_textures_atlas_armor_trims.png.txt"),
        Map.entry("beds", "minecraft_textures_atlas_beds.png.txt"),
        Map.entry("chest", "minecraft_textures_atlas_chest.png.txt"),
        Map.entry("decorated_pot", "minecraft_textures_atlas_decorated_pot.png.txt"),
        Map.entry("shulker_boxes", "minecraft_textures_atlas_shulker_boxes.png.txt"),
        Map.entry("signs", "minecraft_textures_atlas_signs.png.txt")
    );

    public void loadAtlases(JavaPlugin plugin) {
        // Clearing first lets a second call replace the atlases rather than add to them.
        spritesByAtlas.clear();
        
        for (Map.Entry<String, String> entry : ATLAS_FILES.entrySet()) {
            String atlasName = entry.getKey();
            String fileName = entry.getValue();
            
            List<String> sprites = loadAtlasFile(plugin, "atlases/" + fileName, atlasName);
            if (!sprites.isEmpty()) {
                spritesByAtlas.put(atlasName, sprites);
                plugin.getLogger().info("Atlas '" + atlasName + "' cargado: " + sprites.size() + " sprites renderizables");
            }
        }
    }

    private List<String> loadAtlasFile(JavaPlugin plugin, String resourcePath, String atlasName) {
        List<String> sprites = new ArrayList<>();
        int skipped = 0;
        
        try (InputStream is = plugin.getResource(resourcePath)) {
            // A missing resource gives an empty list, which loadAtlases() then skips.
            if (is == null) {
                return sprites;
            }
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                
                // Each line is tab-separated, with the sprite name first and key=value fields
                // after it. A line of "minecraft:block/stone", a tab, "w=16", a tab and "h=16"
                // keeps "block/stone".
                String[] parts = line.split("\t");
                if (parts.length < 1) continue;
                
                String spriteName = parts[0].trim();
                
                if (spriteName.startsWith("minecraft:")) {
                    spriteName = spriteName.substring("minecraft:".length());
                }
                
                // The missingno placeholder is dropped whether it appears bare or under a path.
                if (spriteName.equals("missingno") || spriteName.endsWith("/missingno")) {
                    skipped++;
                    continue;
                }
                
                // Sprite names starting with item/ are dropped from the blocks atlas.
                if ("blocks".equals(atlasName) && spriteName.startsWith("item/")) {
                    skipped++;
                    continue;
                }
                
                // A missing or non-numeric w or h reads as 0, so such a sprite passes the size
                // check.
                int w = parseAtlasParam(parts, "w");
                int h = parseAtlasParam(parts, "h");
                
                if (w > MAX_SPRITE_SIZE || h > MAX_SPRITE_SIZE) {
                    skipped++;
                    continue;
                }
                
                sprites.add(spriteName);
            }
            
            if (skipped > 0) {
                plugin.getLogger().info("[SpriteManager] Atlas '" + resourcePath + "': " + skipped + " sprites omitidos (>16px, missingno, o item/ en blocks)");
            }
        } catch (Exception e) {
            // On a read error, the names gathered so far are still returned.
            plugin.getLogger().warning("Error al cargar atlas " + resourcePath + ": " + e.getMessage());
        }
        
        return sprites;
    }
    
    private int parseAtlasParam(String[] parts, String paramName) {
        String prefix = paramName + "=";
        // Starts at 1 because field 0 is the sprite name; the first field with the prefix decides
        // the value.
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.startsWith(prefix)) {
                try {
                    return Integer.parseInt(p.substring(prefix.length()).trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public List<String> getAtlasNames() {
        return new ArrayList<>(spritesByAtlas.keySet());
    }

    public List<String> getSprites(String atlas) {
        // An unknown atlas gives an empty list; a known atlas returns the stored list itself.
        return spritesByAtlas.getOrDefault(atlas, Collections.emptyList());
    }

    public List<String> searchSprites(String atlas, String filter) {
        List<String> sprites = getSprites(atlas);
        // A null or empty filter returns the whole atlas; otherwise matching is a case-insensitive
        // substring test.
        if (filter == null || filter.isEmpty()) {
            return sprites;
        }
        String lowerFilter = filter.toLowerCase();
        return sprites.stream()
            .filter(s -> s.toLowerCase().contains(lowerFilter))
            .collect(Collectors.toList());
    }

    /**
     * Categories are the prefixes up to and including the first slash, so "block/stone" gives
     * "block/". Names without a slash are left out, and the result is distinct and sorted.
     */
    public List<String> getCategories(String atlas) {
        List<String> sprites = getSprites(atlas);
        return sprites.stream()
            .filter(s -> s.contains("/"))
            .map(s -> s.substring(0, s.indexOf('/') + 1))
            .distinct()
            .sorted()
            .collect(Collectors.toList());
    }

    public int getTotalSpriteCount() {
        // Sums the kept sprites across all loaded atlases.
        return spritesByAtlas.values().stream().mapToInt(List::size).sum();
    }
}
