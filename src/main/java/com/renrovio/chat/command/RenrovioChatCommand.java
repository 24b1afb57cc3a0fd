/*
 * Registers the /neachat command tree (aliases nchat, nwchat, neaworldchat) and the /emoji command
 * (alias emojis) through Paper's Brigadier lifecycle API. Each branch hands the sender to a
 * private handler. Sprite browsing, emoji listing and the copy bridge build clickable Adventure
 * components from the plugin's sprite, emoji and config managers. The item commands edit the meta
 * of the item in the player's main hand. Every text goes through one shared MiniMessage parser,
 * and a per-player timestamp map throttles the title and sound shown by the copy bridge.
 */
package com.renrovio.chat.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.renrovio.chat.RenrovioChat;
import com.renrovio.chat.format.SpriteManager;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.title.Title;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Comando principal de NeaChat-Free usando la API de Brigadier de Paper.
 * Permisos formateados como neachat.<nodo> o neaworldchat.<nodo>.
 */
public class RenrovioChatCommand {

    /**
     * Owning plugin, the single source for the config, sprite, emoji, format and hook managers
     * that every handler reads on each call.
     */
    private final RenrovioChat plugin;
    /**
     * One shared MiniMessage instance for all parsing in this class: chat lines, hovers, titles
     * and sprite tags.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    // Cache para el sistema anti-spam de copia (3 segundos de cooldown)
    private final Map<UUID, Long> copyCooldowns = new ConcurrentHashMap<>();

    // Configuración de paginación para sprites
    private static final int SPRITES_PER_ROW = 10;
    /**
     * Together with SPRITES_PER_ROW this fixes the sprite page size at 10 × 8 = 80; showSprites
     * flushes a chat line after every SPRITES_PER_ROW icons.
     */
    private static final int ROWS_PER_PAGE = 8; // 80 sprites por página

    public RenrovioChatCommand(RenrovioChat plugin) {
        // Stores the plugin only; register must be called for the commands to exist.
        this.plugin = plugin;
    }

    /**
     * Registra el comando usando el sistema de Lifecycle de Paper.
     */
    public void register() {
        // Commands are added inside the COMMANDS lifecycle handler, so nothing is registered until
        // Paper fires that event.
        plugin.getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS,
                event -> {
                    // The registrar is only valid inside this handler, which is why both command
                    // trees are built here.
                    Commands commands = event.registrar();

                    // Registrar /neachat
                    commands.register(
                            Commands.literal("neachat")
                                    // Sin subcomando: muestra la ayuda
                                    .executes(ctx -> {
                                        // Bare /neachat has no requires clause, so any sender can
                                        // see the help text, including lines for subcommands they
                                        // cannot run.
                                        sendHelp(ctx.getSource().getSender());
                                        return Command.SINGLE_SUCCESS;
                                    })

                                    // Subcomando /neachat reload
                                    .then(Commands.literal("reload")
                                            .requires(src -> hasPerm(src.getSender(), "admin.reload") || hasPerm(src.getSender(), "admin"))
                                            .executes(ctx -> {
                                                // Reload runs synchronously on the command thread;
                                                // errors are reported by handleReload and never
                                                // reach Brigadier.
                                                handleReload(ctx.getSource().getSender());
                                                return Command.SINGLE_SUCCESS;
                                            })
                                    )

                                    // Subcomando /neachat info
                                    .then(Commands.literal("info")
                                            .requires(src -> hasPerm(src.getSender(), "admin.info") || hasPerm(src.getSender(), "admin"))
                                            .executes(ctx -> {
                                                // Same permission pattern as reload, with admin.info
                                                // as the specific node.
                                                handleInfo(ctx.getSource().getSender());
                                                return Command.SINGLE_SUCCESS;
                                            })
                                    )

                                    // Subcomando /neachat sprites <atlas> [filtro] [página]
                                    .then(Commands.literal("sprites")
                                            .requires(src -> hasPerm(src.getSender(), "admin.sprites") || hasPerm(src.getSender(), "admin"))
                                            .executes(ctx -> {
                                                // Sin argumentos: muestra la lista de atlas
                                                showAtlasList(ctx.getSource().getSender());
                                                // Without an atlas argument the sender gets the
                                                // clickable atlas catalog and no sprite grid.
                                                return Command.SINGLE_SUCCESS;
                                            })
                                            .then(Commands.argument("atlas", StringArgumentType.word())
                                                    .suggests(this::suggestAtlases)
                                                    .executes(ctx -> {
                                                        // Atlas only: no filter and the first page.
                                                        String atlas = StringArgumentType.getString(ctx, "atlas");
                                                        showSprites(ctx.getSource().getSender(), atlas, null, 1);
                                                        return Command.SINGLE_SUCCESS;
                                                    })
                                                    .then(Commands.argument("filter", StringArgumentType.word())
                                                            .suggests(this::suggestSpriteFilter)
                                                            .executes(ctx -> {
                                                                // The second word is ambiguous: a numeric word is
                                                                // read as a page number, anything else as a search
                                                                // filter.
                                                                String atlas = StringArgumentType.getString(ctx, "atlas");
                                                                // The filter argument is a single word, so a search
                                                                // cannot contain spaces.
                                                                String filter = StringArgumentType.getString(ctx, "filter");
                                                                // For example "sprites blocks 3" shows page 3 of the
                                                                // whole atlas, while "sprites blocks stone" shows
                                                                // page 1 of sprites matching "stone".
                                                                try {
                                                                    // Zero or negative numbers also parse here;
                                                                    // showSprites clamps them up to page 1.
                                                                    int pageNum = Integer.parseInt(filter);
                                                                    // Null filter means the unfiltered sprite list is
                                                                    // paged.
                                                                    showSprites(ctx.getSource().getSender(), atlas, null, pageNum);
                                                                } catch (NumberFormatException e) {
                                                                    // Non-numeric word becomes the filter, starting at
                                                                    // page 1.
                                                                    showSprites(ctx.getSource().getSender(), atlas, filter, 1);
                                                                }
                                                                // Both paths return success; invalid atlases are
                                                                // reported by showSprites itself.
                                                                return Command.SINGLE_SUCCESS;
                                                            })
                                                            .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                                    .executes(ctx -> {
                                                                        // With three words the second is always the filter,
                                                                        // even when it is numeric.
                                                                        String atlas = StringArgumentType.getString(ctx, "atlas");
                                                                        String filter = StringArgumentType.getString(ctx, "filter");
                                                                        // The integer argument rejects values below 1 during
                                                                        // parsing, so the handler gets 1 or more.
                                                                        int page = IntegerArgumentType.getInteger(ctx, "page");
                                                                        // showSprites still clamps the page down to the last
                                                                        // available page.
                                                                        showSprites(ctx.getSource().getSender(), atlas, filter, page);
                                                                        return Command.SINGLE_SUCCESS;
                                                                    })
                                                            )
                                                    )
                                            )
                                    )

                                    // Subcomando /neachat itemname <nombre con formato>
                                    .then(Commands.literal("itemname")
                                            .requires(src -> hasPerm(src.getSender(), "itemname") || hasPerm(src.getSender(), "admin"))
                                            .then(Commands.argument("name", StringArgumentType.greedyString())
                                                    .executes(ctx -> {
                                                        // requires only checks permissions, so console
                                                        // senders still reach this node and are stopped
                                                        // here.
                                                        CommandSender sender = ctx.getSource().getSender();
                                                        if (!(sender instanceof Player)) {
                                                            // sendRaw keeps the refusal free of the configured
                                                            // prefix.
                                                            sendRaw(sender, "<red>Este comando solo puede usarlo un jugador.");
                                                            return Command.SINGLE_SUCCESS;
                                                        }
                                                        // greedyString takes the rest of the input, so names
                                                        // may contain spaces and formatting.
                                                        String name = StringArgumentType.getString(ctx, "name");
                                                        // Cast is valid because of the instanceof check
                                                        // above.
                                                        handleItemName((Player) sender, name);
                                                        return Command.SINGLE_SUCCESS;
                                                    })
                                            )
                                    )

                                    // Subcomando /neachat itemlore
                                    .then(Commands.literal("itemlore")
                                            .requires(src -> hasPerm(src.getSender(), "itemlore") || hasPerm(src.getSender(), "admin"))
                                            .executes(ctx -> {
                                                // Bare itemlore is a usage hint and needs no player.
                                                CommandSender sender = ctx.getSource().getSender();
                                                // Sent through sendMessage, so the configured prefix
                                                // comes first.
                                                sendMessage(sender, "<gold>itemlore <dark_gray>- <gray>add <white><texto>  <dark_gray>| <gray>set <white><texto>  <dark_gray>| <gray>clear");
                                                return Command.SINGLE_SUCCESS;
                                            })
                                            .then(Commands.literal("add")
                                                    .then(Commands.argument("text", StringArgumentType.greedyString())
                                                            .executes(ctx -> {
                                                                // Same player-only guard as itemname, repeated for
                                                                // each lore branch.
                                                                CommandSender sender = ctx.getSource().getSender();
                                                                if (!(sender instanceof Player)) {
                                                                    // Console or command blocks get this refusal and no
                                                                    // item change.
                                                                    sendRaw(sender, "<red>Este comando solo puede usarlo un jugador.");
                                                                    return Command.SINGLE_SUCCESS;
                                                                }
                                                                // Greedy text, so the whole rest of the line becomes
                                                                // one lore line.
                                                                String text = StringArgumentType.getString(ctx, "text");
                                                                // Appends to any existing lore rather than replacing
                                                                // it.
                                                                handleLoreAdd((Player) sender, text);
                                                                return Command.SINGLE_SUCCESS;
                                                            })
                                                    )
                                            )
                                            .then(Commands.literal("set")
                                                    .then(Commands.argument("text", StringArgumentType.greedyString())
                                                            .executes(ctx -> {
                                                                // Player-only guard for lore set.
                                                                CommandSender sender = ctx.getSource().getSender();
                                                                if (!(sender instanceof Player)) {
                                                                    // Non-players stop here.
                                                                    sendRaw(sender, "<red>Este comando solo puede usarlo un jugador.");
                                                                    return Command.SINGLE_SUCCESS;
                                                                }
                                                                // The text becomes the only lore line after this
                                                                // call.
                                                                String text = StringArgumentType.getString(ctx, "text");
                                                                // Existing lore is discarded by handleLoreSet.
                                                                handleLoreSet((Player) sender, text);
                                                                return Command.SINGLE_SUCCESS;
                                                            })
                                                    )
                                            )
                                            .then(Commands.literal("clear")
                                                    .executes(ctx -> {
                                                        // Clear takes no argument and still needs a player.
                                                        CommandSender sender = ctx.getSource().getSender();
                                                        if (!(sender instanceof Player)) {
                                                            // Non-players stop here.
                                                            sendRaw(sender, "<red>Este comando solo puede usarlo un jugador.");
                                                            return Command.SINGLE_SUCCESS;
                                                        }
                                                        // Leaves the item with an empty lore list.
                                                        handleLoreClear((Player) sender);
                                                        return Command.SINGLE_SUCCESS;
                                                    })
                                            )
                                    )

                                    // Subcomando /neachat copy <palabra clave> (Bridge para la acción de clic)
                                    .then(Commands.literal("copy")
                                            .then(Commands.argument("keyword", StringArgumentType.word())
                                                    .executes(ctx -> {
                                                        // The copy branch has no requires clause; it is the
                                                        // target of click actions in chat, so any player may
                                                        // run it.
                                                        CommandSender sender = ctx.getSource().getSender();
                                                        // Non-player senders are ignored silently and still
                                                        // get a success result.
                                                        if (sender instanceof Player player) {
                                                            // word() limits the keyword to one unquoted token.
                                                            String keyword = StringArgumentType.getString(ctx, "keyword");
                                                            // Throttling and the title/chat output are all
                                                            // decided in handleCopyCommand.
                                                            handleCopyCommand(player, keyword);
                                                        }
                                                        return Command.SINGLE_SUCCESS;
                                                    })
                                            )
                                    )
                                    .build(), 
                                    "Comando principal de NeaChat-Free",
                                    List.of("nchat", "nwchat", "neaworldchat")
                    );

                    // Registrar /emoji
                    commands.register(
                            Commands.literal("emoji")
                                    .executes(ctx -> {
                                        // /emoji has no permission check and defaults to page 1.
                                        sendEmojiPage(ctx.getSource().getSender(), 1);
                                        return Command.SINGLE_SUCCESS;
                                    })
                                    .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                // The integer argument enforces a minimum of 1; the
                                                // upper bound is clamped in sendEmojiPage.
                                                int page = IntegerArgumentType.getInteger(ctx, "page");
                                                // Page numbers above the last page show the last
                                                // page.
                                                sendEmojiPage(ctx.getSource().getSender(), page);
                                                // Always success, even when no emojis are loaded.
                                                return Command.SINGLE_SUCCESS;
                                            })
                                    )
                                    .build(),
                                    "Muestra la lista de emojis paginada en el chat",
                                    List.of("emojis")
                    );
                }
        );
    }

    // ========== SUGGESTIONS ==========

    /**
     * Sugerencias de atlas para el primer argumento.
     */
    private CompletableFuture<Suggestions> suggestAtlases(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggestions are rebuilt from the sprite manager on every keystroke, so reloaded atlases
        // appear without re-registering.
        SpriteManager sm = plugin.getSpriteManager();
        // Lowercasing both sides makes the prefix match case-insensitive, while the suggested text
        // keeps its original case.
        String input = builder.getRemaining().toLowerCase();
        // Every atlas whose name starts with the typed text is offered; an empty input offers all
        // of them.
        for (String atlas : sm.getAtlasNames()) {
            if (atlas.toLowerCase().startsWith(input)) {
                // Suggested text is the exact atlas name.
                builder.suggest(atlas);
            }
        }
        // Completes immediately; no work is deferred.
        return builder.buildFuture();
    }

    /**
     * Sugerencias de categorías y búsqueda para el segundo argumento (filtro).
     */
    private CompletableFuture<Suggestions> suggestSpriteFilter(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Reads the atlas already typed in the first argument so the filter suggestions match that
        // atlas.
        String atlas = StringArgumentType.getString(ctx, "atlas");
        // The same manager drives both the category and the search suggestions.
        SpriteManager sm = plugin.getSpriteManager();
        // Lowercased input, compared against lowercased candidates below.
        String input = builder.getRemaining().toLowerCase();

        // Sugerir categorías
        List<String> categories = sm.getCategories(atlas);
        // Categories are offered first, with every "/" removed from the name.
        for (String cat : categories) {
            // For example a category "a/" would be offered as "a".
            String catName = cat.replace("/", "");
            // Prefix match on the cleaned name, case-insensitive.
            if (catName.toLowerCase().startsWith(input)) {
                // The cleaned name is what gets inserted into the command.
                builder.suggest(catName);
            }
        }

        // Si escribe algo más específico (2+ chars), sugerir búsqueda
        if (input.length() >= 2) {
            // Sprite search suggestions start only after two typed characters, to avoid flooding
            // the list with one-letter matches.
            List<String> matches = sm.searchSprites(atlas, input);
            // count tracks only suggestions actually added, not sprites scanned.
            int count = 0;
            for (String sprite : matches) {
                // Stops after 30 added suggestions; later matches are skipped.
                if (count >= 30) break; // Máximo 30 sugerencias
                // Suggests only the last path segment, e.g. "ui/icons/star" becomes "star".
                String shortName = sprite.contains("/") ?
                        sprite.substring(sprite.lastIndexOf('/') + 1) : sprite;
                // A sprite qualifies if its short name starts with the input or its full path
                // contains it anywhere, both case-insensitively.
                if (shortName.toLowerCase().startsWith(input)
                        || sprite.toLowerCase().contains(input)) {
                    // Different paths with the same last segment may add the same short name more
                    // than once.
                    builder.suggest(shortName);
                    // Counted toward the 30-suggestion cap.
                    count++;
                }
            }
        }

        // Categories and search results are returned together in one suggestion list.
        return builder.buildFuture();
    }

    // ========== MOSTRAR ATLAS ==========

    /**
     * Muestra la lista de atlas de sprites disponibles con nombre y contador de sprites.
     */
    private void showAtlasList(CommandSender sender) {
        // Renders a header, one clickable line per atlas and a usage footer.
        SpriteManager sm = plugin.getSpriteManager();

        // An empty component acts as a blank spacer line before the block.
        sender.sendMessage(Component.empty());
        // Separators and headers use sendRaw so the configured prefix does not break the layout.
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sendRaw(sender, "             <gold><bold>✦ CATÁLOGO DE SPRITES ✦</bold></gold>");
        // Total across all atlases, as reported by the sprite manager.
        sendRaw(sender, "         <gray>" + sm.getTotalSpriteCount() + " sprites disponibles");
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        // Empty MiniMessage string gives a blank spacer line.
        sendRaw(sender, "");

        // Each atlas line shows its sprite count and its category names.
        for (String atlas : sm.getAtlasNames()) {
            // The count is the size of the full, unfiltered sprite list.
            int count = sm.getSprites(atlas).size();
            // Category names are cleaned of "/" the same way as in the suggestions.
            List<String> cats = sm.getCategories(atlas);
            // Joined with a styled separator for the chat line; the hover text below swaps that
            // separator back to a plain ", ".
            String catsStr = cats.stream()
                    .map(c -> c.replace("/", ""))
                    .collect(Collectors.joining("<dark_gray>, <gray>"));

            // Crear componente clickeable para cada atlas
            Component line = MINI.deserialize(
                            "  <yellow>▶ <aqua><bold>" + atlas + "</bold>"
                                    + " <dark_gray>│ <white>" + count + " sprites"
                                    + " <dark_gray>│ <gray>" + catsStr)
                    .clickEvent(ClickEvent.runCommand("/nwchat sprites " + atlas))
                    .hoverEvent(HoverEvent.showText(
                            MINI.deserialize(
                                    "<gold><bold>✦ " + atlas.toUpperCase() + " ✦</bold></gold>\n" +
                                            "<gray>Sprites: <white>" + count + "\n" +
                                            "<gray>Categorías: <aqua>" + catsStr.replace("<dark_gray>, <gray>", ", ") + "\n\n" +
                                            "<yellow>▶ Clic para explorar")
                    ));

            // Clicking a line runs "/nwchat sprites <atlas>", opening page 1 of that atlas with no
            // filter.
            sender.sendMessage(line);
        }

        // Footer with the usage syntax follows the list.
        sendRaw(sender, "");
        // Closing separator, printed without prefix.
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        // The usage line names the nwchat alias, the same one the click actions use.
        sendRaw(sender, " <gray>Uso: <yellow>/nwchat sprites <aqua><atlas> <gray>[filtro] [página]");
        // Trailing spacer line.
        sender.sendMessage(Component.empty());
    }

    // ========== MOSTRAR SPRITES ==========

    /**
     * Muestra los sprites de un atlas con Sprite Icons de Adventure.
     * Paginación estricta: SPRITES_PER_ROW x ROWS_PER_PAGE.
     * Cada sprite muestra su nombre como hover y permite copiar su tag al hacer clic.
     */
    private void showSprites(CommandSender sender, String atlas, String filter, int page) {
        // Validates the atlas, selects the list, clamps the page, then prints header, icon grid
        // and navigation in that order.
        SpriteManager sm = plugin.getSpriteManager();

        // Validar que el atlas existe
        if (!sm.getAtlasNames().contains(atlas)) {
            // Unknown atlas names stop here with a hint; nothing else is printed.
            sendRaw(sender, "<red>✖ Atlas '<white>" + atlas + "<red>' no encontrado."
                    + " Usa <yellow>/nwchat sprites</yellow> para ver la lista.");
            // Returns before any list lookup for unknown atlases.
            return;
        }

        // Obtener sprites (con o sin filtro)
        List<String> sprites;
        // An empty filter string is treated like no filter at all.
        if (filter != null && !filter.isEmpty()) {
            // The filter goes to the manager's search; the matching rule lives there.
            sprites = sm.searchSprites(atlas, filter);
        } else {
            // No filter: the full sprite list for the atlas.
            sprites = sm.getSprites(atlas);
        }

        // This early return guarantees at least one sprite, so totalPages below is at least 1.
        if (sprites.isEmpty()) {
            // The filter is named in the message only when one was given.
            sendRaw(sender, "<red>✖ No se encontraron sprites"
                    + (filter != null ? " con filtro '<white>" + filter + "<red>'" : "")
                    + " en '<white>" + atlas + "<red>'.");
            // Nothing else is printed for an empty result.
            return;
        }

        // Paginación
        int spritesPerPage = SPRITES_PER_ROW * ROWS_PER_PAGE; // 80 sprites por página
        // Rounds up, e.g. 170 sprites over 80 per page gives ceil(2.125) = 3 pages.
        int totalPages = (int) Math.ceil((double) sprites.size() / spritesPerPage);
        // Clamps into 1..totalPages: page 5 of 3 becomes 3, and 0 or a negative number becomes 1.
        page = Math.max(1, Math.min(page, totalPages));

        // For page 3 of 170 sprites: startIndex = 2 × 80 = 160.
        int startIndex = (page - 1) * spritesPerPage;
        // endIndex = min(240, 170) = 170, so the last page shows 10 sprites, exactly one full row.
        int endIndex = Math.min(startIndex + spritesPerPage, sprites.size());

        // Cabecera de la página
        sender.sendMessage(Component.empty());
        // Header lines are sent raw, without prefix.
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

        // Shows the atlas and, when set, the filter that was used.
        sendRaw(sender, "       <gold><bold>✦ SPRITES ✦</bold></gold> "
                + "<dark_gray>│ <aqua>" + atlas
                + (filter != null ? " <dark_gray>│ <gray>filtro: <white>" + filter : ""));
        // The count is the filtered size, and the page shown is the clamped one.
        sendRaw(sender, "       <gray>" + sprites.size() + " sprites"
                + " <dark_gray>│ <gray>Pág <white>" + page + "<gray>/<white>" + totalPages);
        // Separator before the icon grid.
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

        // Construir grilla de sprites con Sprite Icons
        // Cada sprite permite: hover = nombre, clic = copiar tag
        Component row = Component.text(" ");
        // colCount counts icons in the current row; the row starts with a single leading space.
        int colCount = 0;

        // Iterates only the slice for the current page.
        for (int i = startIndex; i < endIndex; i++) {
            // Sprite names come from the selected list, filtered or not.
            String spriteName = sprites.get(i);
            // Builds the MiniMessage sprite tag, "<sprite:atlas:name>", which is both rendered and
            // copied.
            String spriteTag = "<sprite:" + atlas + ":" + spriteName + ">";
            // Last path segment, used as the bold title in the hover.
            String shortName = spriteName.contains("/") ?
                    spriteName.substring(spriteName.lastIndexOf('/') + 1) : spriteName;

            // Intentar renderizar el Sprite Icon nativo de Adventure
            // Si falla, mostrar un signo de interrogación
            Component spriteIcon;
            // If parsing the tag throws, a dark gray "?" replaces the icon so the rest of the grid
            // still renders.
            try {
                // The tag text is built from the atlas and sprite names, so any parse failure is
                // caught below.
                spriteIcon = MINI.deserialize(spriteTag);
            } catch (Exception e) {
                // Fallback icon keeps the same hover and click behaviour.
                spriteIcon = MINI.deserialize("<dark_gray>?");
            }

            // Hacer el sprite clickeable: hover muestra info, clic copia el tag
            spriteIcon = spriteIcon
                    .hoverEvent(HoverEvent.showText(
                            MINI.deserialize(
                                    "<gold><bold>" + shortName + "</bold></gold>\n" +
                                            "<gray>Ruta: <white>" + spriteName + "\n" +
                                            "<gray>Atlas: <aqua>" + atlas + "\n\n" +
                                            "<yellow>Tag: <aqua>" + spriteTag + "\n\n" +
                                            "<dark_gray>▶ <yellow>Clic para copiar"
                            )
                    ))
                    .clickEvent(ClickEvent.copyToClipboard(spriteTag));

            // Each icon is followed by a space so icons do not touch.
            row = row.append(spriteIcon).append(Component.text(" "));
            // Counts icons in the row being built.
            colCount++;

            // Enviar fila cada SPRITES_PER_ROW columnas
            if (colCount >= SPRITES_PER_ROW) {
                // A full row of 10 icons is sent as one chat line.
                sender.sendMessage(row);
                // Reset for the next row, again starting with a leading space.
                row = Component.text(" ");
                // Restarts the column count.
                colCount = 0;
            }
        }

        // Enviar fila residual si quedaron sprites sin completar la fila
        if (colCount > 0) {
            // Sends the last partial row, e.g. 5 icons when the page holds 85 − 80 = 5.
            sender.sendMessage(row);
        }

        // ========== PAGINACIÓN ==========
        sendRaw(sender, "");
        // Separator between the grid and the navigation bar.
        sendRaw(sender, "<dark_gray>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

        // Navigation line begins with two spaces of indent.
        Component nav = Component.text("  ");

        // A previous-page link appears only after page 1.
        if (page > 1) {
            // Rebuilds the command with the nwchat alias, repeating the filter when present, so
            // the click stays in the same filtered view.
            String prevCmd = "/nwchat sprites " + atlas + (filter != null ? " " + filter : "") + " " + (page - 1);
            // The label runs that command on click and shows the target page on hover.
            nav = nav.append(MINI.deserialize("<yellow><bold>◀ ANTERIOR</bold> ")
                    .clickEvent(ClickEvent.runCommand(prevCmd))
                    .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Ir a página " + (page - 1)))));
        }

        // The page indicator is always present, between the optional arrows.
        nav = nav.append(MINI.deserialize("<dark_gray>│ <gray>Pág <white>" + page + "<gray>/<white>" + totalPages + " <dark_gray>│ "));

        // A next-page link appears only before the last page.
        if (page < totalPages) {
            // Same construction as the previous link, pointing to page + 1.
            String nextCmd = "/nwchat sprites " + atlas + (filter != null ? " " + filter : "") + " " + (page + 1);
            // The link runs nextCmd on click.
            nav = nav.append(MINI.deserialize("<yellow><bold>SIGUIENTE ▶</bold>")
                    .clickEvent(ClickEvent.runCommand(nextCmd))
                    .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Ir a página " + (page + 1)))));
        }

        // Navigation is sent even when there is a single page, showing only "Pág 1/1".
        sender.sendMessage(nav);
        // Trailing spacer line.
        sender.sendMessage(Component.empty());
    }

    // ========== SUBCOMANDO /neachat itemname ==========

    /**
     * Renombra el ítem en la mano del jugador con el nombre formateado.
     *
     * @param player    El jugador que ejecuta el comando.
     * @param nameInput El nombre con formato a aplicar.
     */
    private void handleItemName(Player player, String nameInput) {
        // Only the main hand is edited; the off hand is ignored.
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand is reported as an air type and refused before any parsing.
        if (item.getType().isAir()) {
            // Error messages carry the configured prefix.
            sendMessage(player, "<red>✖ No tienes ningún ítem en la mano.");
            return;
        }

        // Legacy colour codes are converted to MiniMessage first, so both styles of formatting
        // work in the name.
        String converted = plugin.getTextProcessor().convertLegacyToMiniMessage(nameInput);
        // The converted text is parsed into the component used as the item name.
        Component nameComponent = MINI.deserialize(converted);

        // A null meta is handled below with its own message.
        ItemMeta meta = item.getItemMeta();
        // Stops without touching the item when there is no meta.
        if (meta == null) {
            // Nothing is changed on this path.
            sendMessage(player, "<red>✖ Este ítem no tiene metadatos disponibles.");
            return;
        }

        // Sets an Adventure display name, replacing any previous name.
        meta.displayName(nameComponent);
        // Bukkit's getItemMeta returns a copy, so the edited meta only takes effect once written
        // back here.
        item.setItemMeta(meta);

        // Confirmation goes through sendMessage, with prefix.
        sendMessage(player, "<green>✔ Nombre del ítem actualizado.");
    }

    // ========== SUBCOMANDOS /neachat itemlore ==========

    /**
     * Añade una línea al lore del ítem en la mano del jugador.
     *
     * @param player    El jugador que ejecuta el comando.
     * @param textInput El texto a añadir al lore (se permite formato).
     */
    private void handleLoreAdd(Player player, String textInput) {
        // Same hand and meta checks as handleItemName, in the same order.
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand is refused.
        if (item.getType().isAir()) {
            sendMessage(player, "<red>✖ No tienes ningún ítem en la mano.");
            // Nothing is changed.
            return;
        }

        // Meta lookup after the air check.
        ItemMeta meta = item.getItemMeta();
        // No meta, no change.
        if (meta == null) {
            sendMessage(player, "<red>✖ Este ítem no tiene metadatos disponibles.");
            // Returns before any parsing.
            return;
        }

        // Text is converted and parsed only after both checks pass.
        String converted = plugin.getTextProcessor().convertLegacyToMiniMessage(textInput);
        // One lore line per command.
        Component line = MINI.deserialize(converted);

        // Copies existing lore into a mutable list, or starts empty when the item has none.
        List<Component> lore = meta.lore() != null ? new ArrayList<>(meta.lore()) : new ArrayList<>();
        // New line goes to the end.
        lore.add(line);
        // The whole list is written back into the meta.
        meta.lore(lore);
        // Meta is written back onto the stack, as in handleItemName.
        item.setItemMeta(meta);

        // Reports the new line count, e.g. 3 when the item had 2 lines before.
        sendMessage(player, "<green>✔ Línea añadida al lore. <gray>(total: <white>" + lore.size() + "<gray> líneas)");
    }

    /**
     * Reemplaza todo el lore del ítem con una sola línea.
     *
     * @param player    El jugador que ejecuta el comando.
     * @param textInput El nuevo texto del lore (se permite formato).
     */
    private void handleLoreSet(Player player, String textInput) {
        // Main-hand item, same checks as the other item commands.
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand is refused.
        if (item.getType().isAir()) {
            sendMessage(player, "<red>✖ No tienes ningún ítem en la mano.");
            // Nothing is changed.
            return;
        }

        // Meta lookup after the air check.
        ItemMeta meta = item.getItemMeta();
        // No meta, no change.
        if (meta == null) {
            sendMessage(player, "<red>✖ Este ítem no tiene metadatos disponibles.");
            // Returns before any parsing.
            return;
        }

        // Legacy codes converted before parsing, as for names.
        String converted = plugin.getTextProcessor().convertLegacyToMiniMessage(textInput);
        // The single line that will make up the whole lore.
        Component line = MINI.deserialize(converted);

        // A fresh list, so any previous lore lines are dropped.
        List<Component> lore = new ArrayList<>();
        // The list holds exactly one line.
        lore.add(line);
        // Replaces the lore in the meta.
        meta.lore(lore);
        // Written back onto the stack.
        item.setItemMeta(meta);

        // Confirmation with prefix.
        sendMessage(player, "<green>✔ Lore del ítem establecido.");
    }

    /**
     * Elimina todo el lore del ítem en la mano del jugador.
     *
     * @param player El jugador que ejecuta el comando.
     */
    private void handleLoreClear(Player player) {
        // Same checks as the other lore commands.
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand is refused.
        if (item.getType().isAir()) {
            sendMessage(player, "<red>✖ No tienes ningún ítem en la mano.");
            // Nothing is changed.
            return;
        }

        // Meta lookup after the air check.
        ItemMeta meta = item.getItemMeta();
        // No meta, no change.
        if (meta == null) {
            sendMessage(player, "<red>✖ Este ítem no tiene metadatos disponibles.");
            // Returns without touching the item.
            return;
        }

        // An empty list clears every lore line.
        meta.lore(new ArrayList<>());
        // Written back so the cleared lore takes effect.
        item.setItemMeta(meta);

        // Confirmation with prefix.
        sendMessage(player, "<green>✔ Lore del ítem eliminado.");
    }

    // ========== EASY COPY LOGIC ==========

    /**
     * Procesa el clic en el componente interactivo de NeaChat-Free.
     * Muestra un Title de confirmación y lanza el mensaje puente final.
     */
    private void handleCopyCommand(Player player, String keyword) {
        // Wall-clock milliseconds, compared against the player's last full confirmation.
        long now = System.currentTimeMillis();
        // Players who have never clicked default to 0, so their first click always passes the
        // check.
        long last = copyCooldowns.getOrDefault(player.getUniqueId(), 0L);

        // Cooldown de 3 segundos para evitar spam interno de Title + Chat
        if (now - last < 3000) {
            // The chat line is still delivered during the cooldown.
            sendCopyBridgeMessage(player, keyword);
            // Skips the sound, the title and the timestamp update.
            return;
        }
        // Recorded before the effects, starting a new 3-second window.
        copyCooldowns.put(player.getUniqueId(), now);

        // 1. Efectos y Title
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.3f);

        // Recuperar los textos del Title desde el ConfigManager, con valores por defecto
        String titleMain = plugin.getConfigManager().getMessage("title-copy-main");
        // A lookup result that starts with either of these texts is treated as a missing key and
        // replaced by the built-in default.
        if (titleMain.startsWith("Missing message") || titleMain.startsWith("<red>Mensaje no encontrado")) {
            // Built-in main title.
            titleMain = "<#ffa502><bold>¡REVISA TU CHAT!</bold></#ffa502>";
        }

        // Same missing-key check for the subtitle.
        String titleSub = plugin.getConfigManager().getMessage("title-copy-sub");
        // Applied only when the subtitle key is missing.
        if (titleSub.startsWith("Missing message") || titleSub.startsWith("<red>Mensaje no encontrado")) {
            // Built-in subtitle.
            titleSub = "<#a4b0be>Haz clic en el mensaje para copiar el emoji";
        }

        // The title fades in for 300 ms, stays for 2000 ms and fades out for 300 ms.
        player.showTitle(Title.title(
                MINI.deserialize(titleMain),
                MINI.deserialize(titleSub),
                Title.Times.times(Duration.ofMillis(300), Duration.ofMillis(2000), Duration.ofMillis(300))
        ));

        // 2. Enviar el mensaje puente final con el emoji
        sendCopyBridgeMessage(player, keyword);
    }

    /**
     * Genera y envía el mensaje final con el botón de copia interactivo.
     */
    private void sendCopyBridgeMessage(Player player, String keyword) {
        // Prefix is read on every call, so a reload applies at once.
        String prefix = plugin.getConfigManager().getPrefix();

        // Recuperar el template desde el ConfigManager, con valor por defecto
        String template = plugin.getConfigManager().getMessage("copy-prompt");
        // Falls back to the built-in template when the lookup returns a missing-key text.
        if (template.startsWith("Missing message") || template.startsWith("<red>Mensaje no encontrado")) {
            // The default template contains "[{keyword}]", which is handled by the first
            // replacement branch below.
            template = "<#a4b0be>Haz clic para copiar el emoji: <#ffa502><bold>[{keyword}]</bold></#ffa502>";
        }

        // Limpiar cualquier etiqueta click del template
        template = template.replaceAll("(?i)</?click(:copy_to_clipboard:[^>]*)?>", "");
        // Second pass for bare opening and closing click tags.
        template = template.replaceAll("(?i)</?click>", "");

        // Obtener sprite bridge para mostrar el icono del emoji correspondiente
        Component spriteComponent = Component.empty();
        // Any failure in the language or emoji lookup leaves the icon empty and the message is
        // still sent.
        try {
            // The emoji map is chosen by the player's language.
            String lang = plugin.getEmojiManager().getPlayerLanguage(player);
            // Keyword is lowercased for the lookup, so "Smile" and "smile" find the same entry.
            String spriteTag = plugin.getEmojiManager().getEmojiMap(lang).get(keyword.toLowerCase());
            // An unknown keyword leaves the icon empty.
            if (spriteTag != null) {
                // The mapped tag is parsed as MiniMessage in white.
                spriteComponent = MINI.deserialize("<white>" + spriteTag);
            }
        } catch (Exception ignored) {}

        // Prefix parsed separately and placed in front of the prompt at the end.
        Component prefixComp = MINI.deserialize(prefix);

        // Crear el componente interactivo
        String placeholder = "{keyword}";
        // The bracketed form is checked first because the interactive part already draws its own
        // brackets.
        String search = "[" + placeholder + "]";

        // A space, the optional icon, then a bold orange " [keyword]" that copies the bare
        // keyword, without colons.
        Component interactivePart = Component.text(" ")
                .append(spriteComponent)
                .append(Component.text(" [" + keyword + "]")
                        .color(TextColor.fromHexString("#ffa502"))
                        .decorate(TextDecoration.BOLD)
                        .clickEvent(ClickEvent.copyToClipboard(keyword))
                        .hoverEvent(HoverEvent.showText(MINI.deserialize("<#eccc68>Clic para copiar / Click to copy")))
                );

        // Sustituir el marcador {keyword} del template por la etiqueta <interactive>;
        // si no aparece, se añade al final
        String cleanTemplate = template;
        // "[{keyword}]" is replaced whole, avoiding doubled brackets.
        if (cleanTemplate.contains(search)) {
            // For example "Copy: [{keyword}]" becomes "Copy: <interactive>".
            cleanTemplate = cleanTemplate.replace(search, "<interactive>");
        } else if (cleanTemplate.contains(placeholder)) {
            // A bare "{keyword}" is replaced the same way.
            cleanTemplate = cleanTemplate.replace(placeholder, "<interactive>");
        } else {
            // With no marker, the button is added at the end after a space.
            cleanTemplate = cleanTemplate + " <interactive>";
        }

        // The prebuilt component is inserted through a placeholder tag, so the keyword is not read
        // as MiniMessage markup.
        Component promptComp = MINI.deserialize(
                cleanTemplate,
                Placeholder.component("interactive", interactivePart)
        );

        // Sent to the clicking player only.
        player.sendMessage(prefixComp.append(promptComp));
    }

    // ========== HANDLERS ==========

    private void handleReload(CommandSender sender) {
        // Any exception from the reload becomes an error message plus a log entry and is not
        // rethrown.
        try {
            // The success text below is looked up after the reload, so it comes from the new
            // configuration.
            plugin.reload();
            // Sent with the prefix.
            sendMessage(sender, plugin.getConfigManager().getMessage("reload-success"));
        } catch (Exception e) {
            // Error text comes from config and is sent with the prefix.
            sendMessage(sender, plugin.getConfigManager().getMessage("reload-error"));
            // Logged at severe level with the exception message.
            plugin.getLogger().severe("Error al recargar: " + e.getMessage());
            // Full trace printed for debugging.
            e.printStackTrace();
        }
    }

    /**
     * Placeholders are replaced in the raw config strings before parsing, so the inserted values
     * can carry MiniMessage colours.
     */
    private void handleInfo(CommandSender sender) {
        // Obtenemos los textos crudos directo desde getMessage (para reemplazar {version}, {count} y {status})
        String header = plugin.getConfigManager().getMessage("info-header")
                .replace("{version}", plugin.getPluginMeta().getVersion());

        // {count} becomes the number of loaded formats.
        String formats = plugin.getConfigManager().getMessage("info-formats")
                .replace("{count}", String.valueOf(plugin.getFormatManager().getFormatCount()));

        // Status text is a coloured "connected" or "not available".
        String papi = plugin.getConfigManager().getMessage("info-placeholderapi")
                .replace("{status}", plugin.getPlaceholderHook().isAvailable() ?
                        "<green>Conectado" : "<red>No disponible");

        // Same status pattern for LuckPerms.
        String lp = plugin.getConfigManager().getMessage("info-luckperms")
                .replace("{status}", plugin.getLuckPermsHook().isAvailable() ?
                        "<green>Conectado" : "<red>No disponible");

        // Floodgate and ItemsAdder lines are fixed strings here, not config keys.
        String floodgate = "<gray>Floodgate (Bedrock): <white>{status}"
                .replace("{status}", plugin.getFloodgateHook().isAvailable() ?
                        "<green>Conectado" : "<red>No disponible");

        // Same fixed pattern for ItemsAdder.
        String itemsAdder = "<gray>ItemsAdder (emojis): <white>{status}"
                .replace("{status}", plugin.getItemsAdderHook().isAvailable() ?
                        "<green>Conectado" : "<red>No disponible");

        // Spacer line, then the lines in a fixed order.
        sender.sendMessage(Component.empty());
        // Each line goes through sendMessage, so each repeats the prefix.
        sendMessage(sender, header);
        // Formats line.
        sendMessage(sender, formats);
        // PlaceholderAPI status line.
        sendMessage(sender, papi);
        // LuckPerms status line.
        sendMessage(sender, lp);
        // Floodgate status line.
        sendMessage(sender, floodgate);
        // ItemsAdder status line.
        sendMessage(sender, itemsAdder);

        // Mostrar estadísticas de sprites
        sendMessage(sender, "<gray>Sprites cargados: <white>" + plugin.getSpriteManager().getTotalSpriteCount());
        // Emoji total from the emoji manager.
        sendMessage(sender, "<gray>Emojis cargados: <white>" + plugin.getEmojiManager().getEmojiCount());
        // Trailing spacer line.
        sender.sendMessage(Component.empty());
    }

    /**
     * Pages the emoji list in steps of 10, with one clickable line per emoji and a navigation bar.
     */
    private void sendEmojiPage(CommandSender sender, int page) {
        // Entries expose keyword and spriteTag fields, read below.
        var list = plugin.getEmojiManager().getEmojiList();
        // This early return guarantees totalPages is at least 1 for the clamping below.
        if (list.isEmpty()) {
            // Sent with the prefix.
            sendMessage(sender, "<red>No hay emojis cargados.");
            return;
        }

        // Fixed page size of 10, separate from the sprite constants.
        int perPage = 10;
        // For example 23 emojis give ceil(2.3) = 3 pages.
        int totalPages = (int) Math.ceil((double) list.size() / perPage);
        // Clamps low values; clicks and typed pages both pass through here.
        if (page < 1) page = 1;
        // Page 7 of 3 shows page 3.
        if (page > totalPages) page = totalPages;

        // For page 3 of 23: startIndex = 20.
        int startIndex = (page - 1) * perPage;
        // endIndex = min(30, 23) = 23, so the last page lists 3 emojis.
        int endIndex = Math.min(startIndex + perPage, list.size());

        // Spacer line before the header.
        sender.sendMessage(Component.empty());
        // Header with the clamped page and page count.
        sendMessage(sender, "<gold><bold>NeaChat-Free</bold></gold> <dark_gray>— <gray>Lista de Emojis (<yellow>" + page + "</yellow>/<yellow>" + totalPages + "</yellow>):");

        // One line per emoji on this page.
        for (int i = startIndex; i < endIndex; i++) {
            // Entry for the current position.
            var entry = list.get(i);
            // Keyword shown between colons.
            String keyword = entry.keyword;
            // The tag is parsed below to render the emoji itself.
            String spriteTag = entry.spriteTag;

            // Renders the emoji's sprite tag, then ":keyword:" and a green button; both copy
            // ":keyword:" with colons, unlike the copy bridge, which copies the bare keyword.
            Component line = Component.empty()
                    .append(MINI.deserialize("  <white>" + spriteTag + "</white> "))
                    .append(MINI.deserialize("<#ffa502><bold>:" + keyword + ":</#ffa502> ")
                            .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Clic para copiar: <#ffa502>:" + keyword + ":</#ffa502>")))
                            .clickEvent(ClickEvent.copyToClipboard(":" + keyword + ":")))
                    .append(MINI.deserialize("<dark_gray>— </dark_gray>"))
                    .append(MINI.deserialize("<#2ed573><bold>[Clic para copiar]</bold></#2ed573>")
                            .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Clic para copiar: <#ffa502>:" + keyword + ":</#ffa502>")))
                            .clickEvent(ClickEvent.copyToClipboard(":" + keyword + ":")));

            // Each emoji is its own chat line.
            sender.sendMessage(line);
        }

        // Both arrows are always shown; at the ends they appear gray and not clickable.
        Component nav = Component.empty().append(Component.text("  "));
        // Active previous link only after page 1.
        if (page > 1) {
            // Clicking runs "/emoji <page-1>".
            nav = nav.append(MINI.deserialize("<#2ed573><bold>[« Anterior]</bold></#2ed573>")
                    .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Ir a página " + (page - 1))))
                    .clickEvent(ClickEvent.runCommand("/emoji " + (page - 1))));
        } else {
            // Gray placeholder on the first page.
            nav = nav.append(MINI.deserialize("<dark_gray>[« Anterior]</dark_gray>"));
        }

        // Page indicator between the arrows.
        nav = nav.append(MINI.deserialize("  <gray>Pág <white>" + page + "</white>/<white>" + totalPages + "</white></gray>  "));

        // Active next link only before the last page.
        if (page < totalPages) {
            // Clicking runs "/emoji <page+1>".
            nav = nav.append(MINI.deserialize("<#2ed573><bold>[Siguiente »]</bold></#2ed573>")
                    .hoverEvent(HoverEvent.showText(MINI.deserialize("<gray>Ir a página " + (page + 1))))
                    .clickEvent(ClickEvent.runCommand("/emoji " + (page + 1))));
        } else {
            // Gray placeholder on the last page.
            nav = nav.append(MINI.deserialize("<dark_gray>[Siguiente »]</dark_gray>"));
        }

        // Navigation line.
        sender.sendMessage(nav);
        // Trailing spacer line.
        sender.sendMessage(Component.empty());
    }

    // ========== UTILIDADES ==========

    private static boolean hasPerm(CommandSender sender, String permNode) {
        // Accepts a node under either prefix, e.g. "admin.reload" passes with neachat.admin.reload
        // or neaworldchat.admin.reload.
        return sender.hasPermission("neachat." + permNode) || sender.hasPermission("neaworldchat." + permNode);
    }

    /**
     * Static command list, shown the same way to every sender.
     */
    private void sendHelp(CommandSender sender) {
        // Spacer line before the list.
        sender.sendMessage(Component.empty());
        // Header line with prefix.
        sendMessage(sender, "<gold><bold>NeaChat-Free</bold></gold> <dark_gray>— Comandos:");
        // Command entries are sent in a fixed order.
        sendMessage(sender, "<gray> /neachat reload      <dark_gray>- <white>Recarga la configuración");
        // Info entry.
        sendMessage(sender, "<gray> /neachat info        <dark_gray>- <white>Información del plugin");
        // Sprites entry.
        sendMessage(sender, "<gray> /neachat sprites     <dark_gray>- <white>Explorar sprites del atlas");
        // Item name entry.
        sendMessage(sender, "<gray> /neachat itemname    <dark_gray>- <white>Renombrar ítem en la mano");
        // Item lore entry.
        sendMessage(sender, "<gray> /neachat itemlore    <dark_gray>- <white>Editar lore del ítem (add/set/clear)");
        // The /emoji entry, listed with the /neachat subcommands.
        sendMessage(sender, "<gray> /emoji [página]      <dark_gray>- <white>Ver lista de emojis en el chat");
        // Trailing spacer line.
        sender.sendMessage(Component.empty());
    }

    /**
     * Prefix and text are joined as one string before parsing, so any tag the prefix leaves open
     * also styles the message.
     */
    private void sendMessage(CommandSender sender, String miniMessageText) {
        // Read on every call, so a reload applies at once.
        String prefix = plugin.getConfigManager().getPrefix();
        // One parse, then sent as one component.
        sender.sendMessage(MINI.deserialize(prefix + miniMessageText));
    }

    /**
     * Same parse without prefix, used for separators, headers and player-only refusals.
     */
    private void sendRaw(CommandSender sender, String miniMessageText) {
        sender.sendMessage(MINI.deserialize(miniMessageText));
    }
}
