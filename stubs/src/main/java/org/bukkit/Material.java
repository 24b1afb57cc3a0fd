// Stand-in for Bukkit's Material (not the real API): air and a handful of blocks and items.
package org.bukkit;

public enum Material {
    AIR(true), CAVE_AIR(true), VOID_AIR(true),
    STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_PLANKS(true), COBBLESTONE(true), DIAMOND_BLOCK(true),
    DIAMOND(false), DIAMOND_SWORD(false), APPLE(false), STICK(false), BREAD(false), IRON_INGOT(false),
    GOLD_INGOT(false), EMERALD(false), BOW(false), COMPASS(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isBlock() {
        return block;
    }
}
