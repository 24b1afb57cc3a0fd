package com.renrovio.chat.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hook para Vault (economía).
 *
 * Permite cobrar el costo de mostrar el ítem en el chat.
 * Solo está disponible si Vault está instalado y hay una economía registrada.
 */
public class VaultHook {

    /** Proveedor de economía registrado en Vault, o null si no hay. */
    private Economy economy = null;

    public VaultHook() {
        // Sin Vault no se consulta el servicio de economía.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return;

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
        }
    }

    public boolean isAvailable() {
        return economy != null;
    }

    /**
     * Comprueba si el jugador tiene al menos la cantidad indicada.
     */
    public boolean has(Player player, double amount) {
        return economy.has(player, amount);
    }

    /**
     * Obtiene el saldo del jugador.
     */
    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    /**
     * Retira la cantidad indicada del saldo del jugador.
     *
     * @return true si el cobro se realizó correctamente
     */
    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }
}
