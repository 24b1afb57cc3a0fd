// Stand-in for Bukkit's Location (not the real API): the stand-in has no world, and the plugin only hands a
// player's location back to playSound, so a place carries nothing.
package org.bukkit;

public class Location {
}
