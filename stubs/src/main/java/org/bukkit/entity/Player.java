// Stand-in for Bukkit's Player (not the real API).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer {

    PlayerInventory getInventory();

    Location getLocation();

    Component displayName();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
