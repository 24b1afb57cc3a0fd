// Stand-in for Bukkit's ItemStack (not the real API): one material with its meta; air has none.
package org.bukkit.inventory;

import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.amount = 1;
        this.meta = type.isAir() ? null : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        // Returns the stored meta itself; Bukkit returns a copy, so edits there need setItemMeta.
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public HoverEvent<HoverEvent.ShowItem> asHoverEvent() {
        return HoverEvent.showItem(Key.key(type.name().toLowerCase(Locale.ROOT)), amount);
    }
}
