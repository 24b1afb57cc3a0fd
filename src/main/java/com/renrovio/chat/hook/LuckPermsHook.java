package com.renrovio.chat.hook;

import org.bukkit.Bukkit;

/**
 * Hook para LuckPerms.
 *
 * Solo detecta si LuckPerms está instalado en el servidor.
 */
public class LuckPermsHook {

    private final boolean available;

    public LuckPermsHook() {
        // Se comprueba una sola vez al construir el hook.
        this.available = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
    }

    public boolean isAvailable() {
        return available;
    }
}
