// Stand-in for Bukkit's CommandSender (not the real API): a named audience with permission nodes.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String node);
}
