package com.renrovio.chat.format;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Gestiona los formatos de chat, seleccionando el formato apropiado según prioridad y permisos.
 */
public class FormatManager {

    private final List<ChatFormat> formats = new ArrayList<>();
    private boolean lowerFirst = true;

    /**
     * Carga formatos desde la configuración.
     *
     * @param newFormats Lista de formatos a cargar
     * @param priorityOrder Orden de prioridad: "LOWER_FIRST" o "HIGHER_FIRST"
     */
    public void loadFormats(List<ChatFormat> newFormats, String priorityOrder) {
        formats.clear();
        formats.addAll(newFormats);
        // Anything other than HIGHER_FIRST, including null, means ascending priority.
        lowerFirst = !"HIGHER_FIRST".equalsIgnoreCase(priorityOrder);

        if (lowerFirst) {
            // List.sort is stable, so formats with equal priority keep their load order.
            formats.sort((f1, f2) -> Integer.compare(f1.getPriority(), f2.getPriority()));
        } else {
            formats.sort((f1, f2) -> Integer.compare(f2.getPriority(), f1.getPriority()));
        }
    }

    /**
     * Obtiene el formato más prioritario que tenga permiso el jugador.
     * Si no hay match con permiso, retorna el formato default.
     *
     * @param player Jugador que envía el mensaje
     * @return El formato aplicable
     */
    public ChatFormat getFormat(Player player) {
        // Returns the first non-default format the player has permission for, in sorted order.
        // Default formats are used only when none match, and null comes back if there is no
        // default.
        for (ChatFormat format : formats) {
            if (format.isDefault()) continue;
            if (player.hasPermission(format.getPermission())) {
                return format;
            }
        }
        for (ChatFormat format : formats) {
            if (format.isDefault()) {
                return format;
            }
        }
        return null;
    }

    /**
     * Obtiene todos los formatos cargados.
     */
    public List<ChatFormat> getFormats() {
        // The live list, not a copy.
        return formats;
    }

    /**
     * Obtiene el número de formatos cargados.
     */
    public int getFormatCount() {
        return formats.size();
    }
}
