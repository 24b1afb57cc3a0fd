// Stand-in for Bukkit's Sound (not the real API): the one sound the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP
}
