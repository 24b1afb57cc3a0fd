/*
 * Immutable holder for one chat format: its name, priority, permission node, chat color,
 * PlaceholderAPI flag and parts, with defaults filled in for null arguments.
 */
package com.renrovio.chat.format;

import java.util.List;

/**
 * Representa un formato de chat con prioridad y partes (hover/click).
 */
public class ChatFormat {

    private final String name;
    private final int priority;
    private final String permission;
    private final String chatColor;
    private final boolean usePlaceholderApi;
    private final List<ChatPart> parts;

    public ChatFormat(String name, int priority, String permission,
                      String chatColor, boolean usePlaceholderApi,
                      List<ChatPart> parts) {
        this.name = name;
        this.priority = priority;
        // A null permission becomes "default", which makes isDefault() true.
        this.permission = permission != null ? permission : "default";
        // A null chat color defaults to the legacy code &f.
        this.chatColor = chatColor != null ? chatColor : "&f";
        this.usePlaceholderApi = usePlaceholderApi;
        // Null parts become an empty immutable list; a non-null list is stored and returned as
        // given.
        this.parts = parts != null ? parts : List.of();
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getPermission() {
        return permission;
    }

    public String getChatColor() {
        return chatColor;
    }

    public boolean isUsePlaceholderApi() {
        return usePlaceholderApi;
    }

    public List<ChatPart> getParts() {
        return parts;
    }

    /**
     * Indica si este formato es el default (sin permiso requerido).
     */
    public boolean isDefault() {
        // The check ignores case, so DEFAULT also counts.
        return "default".equalsIgnoreCase(permission);
    }
}
