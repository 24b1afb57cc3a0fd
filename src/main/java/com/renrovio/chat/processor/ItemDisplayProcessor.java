/*
 * Detects configured alias words wrapped in quote marks in a chat message and, when allowed,
 * replaces each occurrence with a hoverable component showing the player's main-hand item. The
 * constructor compiles one case-insensitive pattern from the aliases. process then runs its checks
 * in a fixed order: feature enabled, alias present, permission, non-empty hand and an optional
 * Vault charge. Any failed check messages the player and returns the text with every alias
 * stripped. On success, buildItemComponent builds one item component and splitMessage interleaves
 * it with the surrounding text.
 */
package com.renrovio.chat.processor;

import com.renrovio.chat.config.ConfigManager;
import com.renrovio.chat.hook.VaultHook;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Procesa mensajes que contengan un alias entre comillas (p. ej. "item")
 * para mostrar el ítem que el jugador tiene en su mano, como un componente interactivo.
 *
 * FORMATO:
 *   Icono izquierdo + sprite vanilla del ítem + icono derecho,
 *   todos con el hover del ítem (asHoverEvent()).
 *
 * VAULT:
 *   Si el cobro de Vault está activo y el costo es mayor que 0,
 *   cobra el costo antes de mostrar.
 */
public class ItemDisplayProcessor {

    /**
     * Compiled once in the constructor, so alias lists read from the config afterwards are not
     * seen by this instance.
     */
    private final Pattern itemPattern;

    /** MiniMessage compartido */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /** Formato de dinero */
    private static final DecimalFormat MONEY_FORMAT;
    static {
        // US symbols fix the grouping separator to a comma whatever the server locale, so 1234567
        // prints as "1,234,567".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        MONEY_FORMAT = new DecimalFormat("#,###", symbols);
    }

    private final VaultHook vaultHook;
    private final ConfigManager configManager;

    public ItemDisplayProcessor(VaultHook vaultHook, ConfigManager configManager) {
        this.vaultHook = vaultHook;
        this.configManager = configManager;

        List<String> aliases = configManager.getItemDisplayAliases();
        // Aliases ["item","mano"] give (?i)[“"«](\Qitem\E|\Qmano\E)[”"»]. Opening and closing
        // marks are independent classes, so «item" also matches, and Pattern.quote keeps alias
        // metacharacters literal. An empty alias list leaves an empty group, which matches a bare
        // pair of quote marks.
        StringBuilder regex = new StringBuilder("(?i)[“\"«](");
        boolean first = true;
        for (String alias : aliases) {
            // The flag puts "|" only between aliases, never before the first one.
            if (!first) {
                regex.append("|");
            }
            regex.append(Pattern.quote(alias));
            first = false;
        }
        regex.append(")[”\"»]");

        this.itemPattern = Pattern.compile(regex.toString());
    }

    /**
     * Resultado del procesamiento del ítem.
     */
    public static class ProcessResult {
        public final boolean processed;        // true si el mensaje contenía algún alias
        public final boolean success;           // true si el ítem se mostró correctamente
        public final List<Object> parts;        // partes del mensaje (String + Component)
        public final String cleanMessage;       // mensaje limpio (alias removido)

        private ProcessResult(boolean processed, boolean success, List<Object> parts, String cleanMessage) {
            this.processed = processed;
            this.success = success;
            this.parts = parts;
            this.cleanMessage = cleanMessage;
        }

        /**
         * No alias was handled: the original text is kept and parts is an empty immutable list.
         */
        public static ProcessResult notFound(String original) {
            return new ProcessResult(false, false, List.of(), original);
        }

        /**
         * An alias was found but not shown: processed is true, success false, and parts is empty.
         */
        public static ProcessResult failed(String cleanMessage) {
            return new ProcessResult(true, false, List.of(), cleanMessage);
        }

        public static ProcessResult ok(List<Object> parts) {
            return new ProcessResult(true, true, parts, "");
        }
    }

    // ==================== PROCESAMIENTO ====================

    public ProcessResult process(String message, Player player) {
        // A disabled feature is reported exactly like a message without any alias, with the text
        // unchanged.
        if (!configManager.isItemDisplayEnabled()) {
            return ProcessResult.notFound(message);
        }

        Matcher m = itemPattern.matcher(message);
        // This only tests for at least one match; splitMessage rescans for all of them.
        if (!m.find()) {
            return ProcessResult.notFound(message);
        }

        // Verificar permiso
        String perm = configManager.getItemDisplayPermission();
        // Any one of three nodes grants access: the configured one or either fixed node.
        if (!player.hasPermission(perm)
                && !player.hasPermission("neachat.item")
                && !player.hasPermission("neaworldchat.item")) {
            String noPerm = configManager.getMessage("item-display.no-permission");
            player.sendMessage(MINI.deserialize(configManager.getPrefix() + noPerm));
            // Every alias occurrence, quotes included, is removed before trimming, so `mira "item"
            // ya` becomes `mira  ya` with the inner double space kept.
            String cleanMsg = itemPattern.matcher(message).replaceAll("").trim();
            return ProcessResult.failed(cleanMsg);
        }

        // Obtener ítem de la mano
        ItemStack handItem = player.getInventory().getItemInMainHand();
        if (handItem.getType() == Material.AIR || handItem.getType().isAir()) {
            String noItem = configManager.getMessage("item-display.no-item");
            player.sendMessage(MINI.deserialize(configManager.getPrefix() + noItem));
            String cleanMsg = itemPattern.matcher(message).replaceAll("").trim();
            return ProcessResult.failed(cleanMsg);
        }

        // ==================== VAULT ====================
        double cost = configManager.getItemDisplayVaultCost();
        // Vault is consulted only when charging is enabled and the cost is above zero; a zero or
        // negative cost skips this block entirely.
        if (configManager.isItemDisplayVaultEnabled() && cost > 0) {
            if (!vaultHook.isAvailable()) {
                // Economía no disponible - mostrar error y cancelar
                String msg = configManager.getMessage("item-display.vault-unavailable");
                player.sendMessage(MINI.deserialize(configManager.getPrefix() + msg));
                String cleanMsg = itemPattern.matcher(message).replaceAll("").trim();
                return ProcessResult.failed(cleanMsg);
            }

            // The balance is checked before withdrawing so the no-funds message can quote both
            // amounts.
            if (!vaultHook.has(player, cost)) {
                double balance = vaultHook.getBalance(player);
                // The long cast drops fractions, so a balance of 99.99 and a cost of 150.5 are
                // shown as "99" and "150".
                String fmtBalance = MONEY_FORMAT.format((long) balance);
                String fmtCost = MONEY_FORMAT.format((long) cost);
                String msg = configManager.getMessage("item-display.no-funds")
                        .replace("{balance}", fmtBalance)
                        .replace("{cost}", fmtCost);
                player.sendMessage(MINI.deserialize(configManager.getPrefix() + msg));
                String cleanMsg = itemPattern.matcher(message).replaceAll("").trim();
                return ProcessResult.failed(cleanMsg);
            }

            // Cobrar
            boolean charged = vaultHook.withdraw(player, cost);
            // A refused withdrawal reuses the vault-unavailable message.
            if (!charged) {
                String msg = configManager.getMessage("item-display.vault-unavailable");
                player.sendMessage(MINI.deserialize(configManager.getPrefix() + msg));
                String cleanMsg = itemPattern.matcher(message).replaceAll("").trim();
                return ProcessResult.failed(cleanMsg);
            }

            // Informar al jugador del cobro
            String fmtCost = MONEY_FORMAT.format((long) cost);
            String chargedMsg = configManager.getMessage("item-display.charged")
                    .replace("{cost}", fmtCost);
            // The charge notice is sent before the item component is built.
            player.sendMessage(MINI.deserialize(configManager.getPrefix() + chargedMsg));
        }

        // Construir componente del ítem
        Component itemComponent = buildItemComponent(handItem);

        // Partir el mensaje por las ocurrencias del alias
        List<Object> parts = splitMessage(message, itemComponent);

        // ok leaves cleanMessage empty; on success the content travels in parts instead.
        return ProcessResult.ok(parts);
    }

    // ==================== CONSTRUCCIÓN DEL COMPONENTE ====================

    private Component buildItemComponent(ItemStack item) {
        String spriteLeft  = configManager.getItemDisplaySpriteLeft();
        String spriteRight = configManager.getItemDisplaySpriteRight();

        // One hover is built and reused for every piece, so each icon shows the same item.
        HoverEvent<HoverEvent.ShowItem> hover = item.asHoverEvent();

        Material mat = item.getType();
        String matName = mat.name().toLowerCase(Locale.ROOT);
        String itemSpriteTag;

        // Lookup uses the lowercase material name. A mapped value containing a colon follows
        // "sprite:" verbatim; any other value gets the items prefix. Unmapped materials fall back
        // by kind: STONE as a block gives <sprite:blocks:block/stone>, DIAMOND_SWORD gives
        // <sprite:items:item/diamond_sword>.
        Map<String, String> customItems = configManager.getCustomItemSprites();
        if (customItems != null && customItems.containsKey(matName)) {
            String customMapped = customItems.get(matName);
            if (customMapped.contains(":")) {
                itemSpriteTag = "<sprite:" + customMapped + ">";
            } else {
                itemSpriteTag = "<sprite:items:" + customMapped + ">";
            }
        } else if (mat.isBlock()) {
            itemSpriteTag = "<sprite:blocks:block/" + matName + ">";
        } else {
            itemSpriteTag = "<sprite:items:item/" + matName + ">";
        }

        Component result = Component.empty();

        if (spriteLeft != null && !spriteLeft.isBlank()) {
            Component left = MINI.deserialize("<reset>" + spriteLeft.trim());
            // The hover is applied to every node of the parsed markup, not only its root.
            left = applyHoverRecursively(left, hover);
            result = result.append(left);
        }

        Component itemPart = MINI.deserialize("<reset><white>" + itemSpriteTag);
        itemPart = applyHoverRecursively(itemPart, hover);
        result = result.append(itemPart);

        if (spriteRight != null && !spriteRight.isBlank()) {
            Component right = MINI.deserialize("<reset>" + spriteRight.trim());
            right = applyHoverRecursively(right, hover);
            result = result.append(right);
        }

        // The trailing space separates the last icon from the text that follows.
        result = result.append(Component.text(" "));
        return result;
    }

    /**
     * Aplica un HoverEvent a un componente y a todos sus hijos recursivamente.
     */
    private Component applyHoverRecursively(Component component, HoverEvent<?> hover) {
        // Adventure components are immutable, so each call returns a new component that must be
        // reassigned.
        component = component.hoverEvent(hover);
        
        List<Component> children = component.children();
        if (children.isEmpty()) {
            return component;
        }
        
        List<Component> newChildren = new ArrayList<>(children.size());
        for (Component child : children) {
            newChildren.add(applyHoverRecursively(child, hover));
        }
        
        // The rebuilt list replaces the children on the copy that already carries the hover.
        return component.children(newChildren);
    }

    private List<Object> splitMessage(String message, Component itemComponent) {
        List<Object> parts = new ArrayList<>();
        // The same component instance is inserted for every occurrence and empty text pieces are
        // skipped: `mira "item" y «item»` yields ["mira ", item, " y ", item], and a lone `"item"`
        // yields just [item].
        Matcher m = itemPattern.matcher(message);
        int lastEnd = 0;

        while (m.find()) {
            String before = message.substring(lastEnd, m.start());
            if (!before.isEmpty()) {
                parts.add(before);
            }
            parts.add(itemComponent);
            lastEnd = m.end();
        }

        String after = message.substring(lastEnd);
        if (!after.isEmpty()) {
            parts.add(after);
        }

        return parts;
    }
}
