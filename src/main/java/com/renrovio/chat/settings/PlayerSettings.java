package com.renrovio.chat.settings;

/**
 * Configuraciones individuales de cada jugador.
 * Persistidas en player_settings.yml.
 */
public class PlayerSettings {

    // Emojis
    private boolean emojisEnabled = true;       // si el jugador quiere ver emojis renderizados
    /**
     * Both flags default to true. That is what a player without stored settings, or with a missing
     * key, ends up with.
     */
    private boolean autoReplaceEmojis = true;   // si auto-reemplaza emojis

    // ==================== GETTERS / SETTERS ====================

    public boolean isEmojisEnabled() {
        return emojisEnabled;
    }

    public void setEmojisEnabled(boolean emojisEnabled) {
        this.emojisEnabled = emojisEnabled;
    }

    public boolean isAutoReplaceEmojis() {
        return autoReplaceEmojis;
    }

    public void setAutoReplaceEmojis(boolean autoReplaceEmojis) {
        this.autoReplaceEmojis = autoReplaceEmojis;
    }
}
