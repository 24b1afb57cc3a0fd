package com.renrovio.chat.hook;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Hook para detectar jugadores Bedrock a través de Floodgate.
 *
 * Detecta jugadores Bedrock de forma segura mediante reflexión,
 * sin romper si Floodgate no está instalado en el servidor.
 */
public class FloodgateHook {

    /**
     * True only after both the class lookup and getInstance succeed. Any failure leaves this false
     * and apiInstance null.
     */
    private boolean available = false;

    // Cache del API de Floodgate para evitar lookup repetido
    private Object apiInstance = null;

    public FloodgateHook() {
        // Intento de detección directa al construir (sin throws - uso de reflexión)
        try {
            Class<?> apiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            apiInstance = apiClass.getMethod("getInstance").invoke(null);
            available = true;
        } catch (ClassNotFoundException e) {
            // Floodgate no instalado - operación normal
        } catch (Exception e) {
            // Error inesperado: loggear sin lanzar excepción
            Logger.getLogger("RenrovioChat").log(
                    Level.WARNING,
                    "[FloodgateHook] Error al inicializar la API de Floodgate: " + e.getMessage()
            );
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Comprueba si un jugador es de la versión Bedrock (a través de Floodgate).
     *
     * @param player El jugador a comprobar
     * @return true si es un jugador Bedrock, false si no
     */
    public boolean isBedrockPlayer(Player player) {
        if (player == null) return false;

        // Camino rápido: Floodgate disponible y API cacheada
        if (available && apiInstance != null) {
            // The method is looked up again on every call. A null or non-Boolean result counts as
            // false, and any exception falls through to the UUID check below.
            try {
                Class<?> apiClass = apiInstance.getClass();
                Boolean result = (Boolean) apiClass
                        .getMethod("isFloodgatePlayer", UUID.class)
                        .invoke(apiInstance, player.getUniqueId());
                return Boolean.TRUE.equals(result);
            } catch (Exception e) {
                // Error en la llamada: se ignora y se cae al método por UUID
            }
        }

        // Método por UUID de Floodgate.
        // Los UUIDs de jugadores Floodgate tienen los bits altos a 0.
        UUID uuid = player.getUniqueId();
        // Runs whenever the API is unavailable or its call fails. Any UUID whose top 64 bits are
        // all zero is then treated as Bedrock.
        return uuid.getMostSignificantBits() == 0L;
    }
}
