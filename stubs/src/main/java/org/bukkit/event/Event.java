// Stand-in for Bukkit's Event (not the real API).
package org.bukkit.event;

public abstract class Event {
}
