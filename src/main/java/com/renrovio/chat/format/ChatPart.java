package com.renrovio.chat.format;

import java.util.List;

/**
 * Representa una parte de un formato de chat con hover tooltip y click action.
 */
public class ChatPart {

    private final String display;
    private final List<String> tooltip;
    private final ClickActionType clickActionType;
    private final String clickActionValue;

    /**
     * A null display becomes "" and a null tooltip an empty list. Type and value come from the
     * same raw string, so "[RUN] /spawn" gives RUN_COMMAND and "/spawn".
     */
    public ChatPart(String display, List<String> tooltip, String clickActionRaw) {
        this.display = display != null ? display : "";
        this.tooltip = tooltip != null ? tooltip : List.of();

        this.clickActionType = ClickActionType.fromString(clickActionRaw);
        this.clickActionValue = ClickActionType.extractValue(clickActionRaw);
    }

    public String getDisplay() {
        return display;
    }

    public List<String> getTooltip() {
        return tooltip;
    }

    public ClickActionType getClickActionType() {
        return clickActionType;
    }

    public String getClickActionValue() {
        return clickActionValue;
    }

    /**
     * Indica si tiene tooltip configurado.
     */
    public boolean hasTooltip() {
        return tooltip != null && !tooltip.isEmpty();
    }

    /**
     * Indica si tiene una acción de click configurada.
     */
    public boolean hasClickAction() {
        return clickActionType != ClickActionType.NONE;
    }
}
