package com.renrovio.chat.listener;

import com.renrovio.chat.RenrovioChat;
import com.renrovio.chat.format.ChatFormat;
import com.renrovio.chat.format.ChatPart;
import com.renrovio.chat.format.FormatCache;
import com.renrovio.chat.hook.FloodgateHook;
import com.renrovio.chat.processor.TextProcessor;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ObjectComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.object.SpriteObjectContents;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Listener principal de chat.
 *
 * Procesa el chat con el AsyncChatEvent de Paper, aplicando el formato
 * correspondiente del jugador y renderizando el mensaje con sus partes.
 *
 * Detecta jugadores Bedrock via Floodgate y clientes traducidos por ViaVersion,
 * y reemplaza los sprites de fuentes custom del componente antes de enviarlo.
 */
public class ChatListener implements Listener {

    private final RenrovioChat plugin;

    /** Versión del protocolo del servidor obtenida vía ViaVersion API. */
    private final int serverProtocolVersion;

    /** true = ViaVersion detectado en el servidor. Se evalúa una sola vez. */
    private final boolean viaVersionPresent;

    /**
     * ViaVersion presence and the server protocol are read once here. The listener never picks up
     * a ViaVersion loaded later.
     */
    public ChatListener(RenrovioChat plugin) {
        this.plugin = plugin;

        // Evaluar ViaVersion y obtener protocolo del servidor una sola vez aquí.
        this.viaVersionPresent = Bukkit.getPluginManager().getPlugin("ViaVersion") != null;
        // Set to -1 when ViaVersion is absent or the API call fails. isViaVersionTranslated then
        // always returns false.
        this.serverProtocolVersion = resolveServerProtocolVersion();

        if (viaVersionPresent) {
            plugin.getLogger().info("§a✔ ViaVersion detectado — sprites serán sanitizados para clientes legacy");
        }
    }

    /**
     * Obtiene la versión del protocolo del servidor a través de la API de ViaVersion.
     *
     * <p>Usa reflexión para evitar dependencia compile-time sobre ViaVersion.
     *
     * @return número de protocolo del servidor, o {@code -1} si no está disponible
     */
    private int resolveServerProtocolVersion() {
        try {
            if (Bukkit.getPluginManager().getPlugin("ViaVersion") == null) return -1;
            Class<?> viaClass = Class.forName("com.viaversion.viaversion.api.Via");
            Object viaApi = viaClass.getMethod("getAPI").invoke(null);
            return (int) viaApi.getClass().getMethod("getServerProtocolVersion").invoke(viaApi);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Determina en el momento de renderizado si el jugador está conectado
     * con un cliente cuya versión difiere de la del servidor vía ViaVersion.
     *
     * @param viewer el jugador espectador del chat
     * @return {@code true} si el jugador usa un cliente traducido por ViaVersion
     */
    private boolean isViaVersionTranslated(Player viewer) {
        // The Via API is resolved again on each call, which means once per viewer for each
        // message. Any reflection error counts as not translated.
        if (!viaVersionPresent || serverProtocolVersion <= 0) return false;
        try {
            Class<?> viaClass = Class.forName("com.viaversion.viaversion.api.Via");
            Object viaApi = viaClass.getMethod("getAPI").invoke(null);
            int playerVersion = (int) viaApi.getClass()
                    .getMethod("getPlayerVersion", UUID.class)
                    .invoke(viaApi, viewer.getUniqueId());
            // Any client protocol different from the server's, whether older or newer, counts as
            // translated.
            return playerVersion != serverProtocolVersion;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Intercepta el evento de chat asíncrono.
     *
     * <p>Resuelve el formato, procesa el mensaje y configura el renderer
     * del evento de Paper, que gestiona la distribución.</p>
     *
     * @param event el evento de chat de Paper interceptado
     */
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();

        ChatFormat format = plugin.getFormatManager().getFormat(player);
        // No renderer is set on this path, so the event keeps Paper's default rendering.
        if (format == null) {
            if (plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("[DEBUG] Sin formato para: " + player.getName() + " — usando chat vanilla.");
            }
            return;
        }

        TextProcessor processor = plugin.getTextProcessor();
        FloodgateHook floodgateHook = plugin.getFloodgateHook();
        boolean bedrockSupportEnabled = plugin.getConfigManager().isBedrockSupportEnabled();

        // Serializes the message to text with '&' codes, for example a red "hi" becomes "&chi".
        // These codes carry through as text into processPlayerMessage.
        String rawMessage = serializeMessageLegacy(event.message());

        Component processed = processor.processPlayerMessage(
                rawMessage,
                player,
                format.getChatColor()
        );

        // Si el mensaje procesado queda vacío pero el original no, usar el texto original con el color del formato
        if (isEffectivelyEmpty(processed) && !rawMessage.isBlank()) {
            // Only the player's text is tag-escaped, so it cannot inject MiniMessage tags, while
            // the chat color prefix stays as markup. The legacy-to-MiniMessage conversion then
            // runs on the combined string.
            String fallback = processor.normalizeChatColor(format.getChatColor())
                    + MiniMessage.miniMessage().escapeTags(rawMessage);
            fallback = processor.convertLegacyToMiniMessage(fallback);
            processed = MiniMessage.miniMessage().deserialize(fallback);
        }

        // referencia final para uso en el lambda
        final Component messageComponent = processed;

        // Configurar el renderizador personalizado para la distribución
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            // Es llamado por cada viewer para cada mensaje.
            // El viewer es el jugador/consola que RECIBE el mensaje.
            Component result = Component.empty();

            // The renderer runs once per viewer. Parts are rebuilt every time against the sender,
            // not the viewer. The renderer's own source and message arguments are ignored, so
            // every viewer gets the same content before stripping.
            List<ChatPart> parts = format.getParts();
            for (int i = 0; i < parts.size(); i++) {
                ChatPart part = parts.get(i);

                // Procesar el texto visual (display) con todos los placeholders
                Component displayComponent = processor.processFormatText(
                        part.getDisplay(), player, rawMessage, format.isUsePlaceholderApi()
                );

                // Crear hover event si la parte tiene tooltip
                if (part.hasTooltip()) {
                    // The tooltip is attached before any click action, so both events end up on
                    // the same display component.
                    Component tooltipComponent = buildTooltip(
                            part, format.getName(), i, player, rawMessage, format.isUsePlaceholderApi()
                    );
                    displayComponent = displayComponent.hoverEvent(
                            HoverEvent.showText(tooltipComponent)
                    );
                }

                // Crear click event si la parte tiene acción de clic
                if (part.hasClickAction()) {
                    displayComponent = applyClickAction(displayComponent, part, player, rawMessage);
                }

                // Parts are appended in list order. The index i doubles as the tooltip cache key.
                result = result.append(displayComponent);
            }

            // Agregar el mensaje del usuario ya procesado
            result = result.append(messageComponent);

            // Stripping de sprites para jugadores que no reciben los sprites:
            //   1. Bedrock vía Floodgate (no renderiza fuentes custom)
            //   2. Java vía ViaVersion en versión diferente a la del servidor
            if (viewer instanceof Player viewerPlayer) {
                // The Floodgate check runs only when Bedrock support is enabled. The ViaVersion
                // check does not depend on that setting.
                boolean isBedrock = bedrockSupportEnabled && floodgateHook.isBedrockPlayer(viewerPlayer);
                boolean isViaTranslated = isViaVersionTranslated(viewerPlayer);
                if (isBedrock || isViaTranslated) {
                    // Stripping happens after the player's message is appended, so sprites inside
                    // the message are replaced too. Console and other non-Player viewers always
                    // receive the full component.
                    return stripBedrockIncompatible(result);
                }
            }

            return result;
        });

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("[DEBUG] Formato aplicado: " + format.getName() + " para " + player.getName());
        }
    }

    /**
     * Determina si un componente Adventure resultante del procesamiento está
     * efectivamente vacío (solo espacios en blanco o sin contenido útil).
     */
    private boolean isEffectivelyEmpty(Component component) {
        // Plain serialization drops all styling. A component carrying only colors or formatting
        // and no visible text therefore counts as empty.
        String plain = PlainTextComponentSerializer.plainText().serialize(component);
        return plain.isBlank();
    }

    /**
     * Reemplaza sprites de fuente custom y elimina hoverEvents y clickEvents
     * del componente para jugadores que NO renderizan fuentes custom:
     * <ul>
     *   <li>Jugadores Bedrock vía Floodgate</li>
     *   <li>Jugadores Java conectados vía ViaVersion en versión distinta a la del servidor</li>
     * </ul>
     *
     * @param component componente ya ensamblado con todas las partes del formato
     * @return componente sin elementos de fuente custom ni interactividad de clic/hover
     */
    private Component stripBedrockIncompatible(Component component) {
        return stripComponentRecursive(component);
    }

    /**
     * Recorre recursivamente la jerarquía de componentes, reemplazando
     * los sprites ({@code <sprite:...>}) y las piezas con fuente custom por un placeholder configurable.
     *
     * <p>Para cada sprite y cada componente con {@code style.font() != null}:
     * <ul>
     *   <li>Crea {@code Component.text(placeholder)} sin estilo</li>
     *   <li>No procesa los children de ese componente</li>
     * </ul>
     *
     * <p>Para los demás componentes:
     * <ul>
     *   <li>Elimina hoverEvent y clickEvent</li>
     *   <li>Procesa children recursivamente con stripComponentRecursive</li>
     * </ul>
     *
     * @param component componente a procesar
     * @return nuevo componente sin sprites ni piezas de fuente custom
     */
    private Component stripComponentRecursive(Component component) {
        // Caso especial: sprite o componente con fuente custom
        if (component.style().font() != null
                || component instanceof ObjectComponent object && object.contents() instanceof SpriteObjectContents) {
            // Reemplazar por el placeholder configurado
            String placeholder = plugin.getConfigManager().getBedrockSpritePlaceholder();
            
            // Crear componente solo con texto - SIN hover, SIN click
            return Component.text(placeholder);
        }
        
        // Primero limpiar hover y click en el componente actual
        Component stripped = component
                .hoverEvent((HoverEvent<?>) null)
                .clickEvent((ClickEvent) null);
        
        // Si tiene children, procesarlos recursivamente
        if (!stripped.children().isEmpty()) {
            // Children of a font-styled component never reach this point, because that component
            // is replaced whole. At every other level hover and click are removed, but colors and
            // decorations stay.
            var newChildren = new ArrayList<Component>();
            for (Component child : stripped.children()) {
                newChildren.add(stripComponentRecursive(child));
            }
            // Vaciar la lista de children y volver a añadir los procesados
            stripped = stripped.children(Collections.emptyList());
            for (Component child : newChildren) {
                stripped = stripped.append(child);
            }
        }
        
        return stripped;
    }

    /**
     * Construye el tooltip para una parte,
     * aprovechando el caché de líneas si existe.
     *
     * @param part        parte con el tooltip
     * @param formatName  nombre del formato (clave en caché)
     * @param partIndex   índice de la parte (clave en caché)
     * @param player      jugador que envía el mensaje
     * @param message     mensaje original del jugador
     * @param usePapi     si se debe intentar PlaceholderAPI
     * @return componente con el tooltip renderizado
     */
    private Component buildTooltip(ChatPart part, String formatName, int partIndex,
                                    Player player, String message, boolean usePapi) {
        FormatCache cache = plugin.getFormatCache();
        TextProcessor processor = plugin.getTextProcessor();

        // Éxito de caché: usar las líneas ya procesadas
        List<Component> cachedTooltip = cache.getCachedTooltip(formatName, partIndex);
        if (cachedTooltip != null) {
            // Cached lines are used as stored, without reprocessing them for this sender or
            // message. Lines are joined with a newline between each pair, so three lines give two
            // newlines.
            Component tooltip = Component.empty();
            for (int j = 0; j < cachedTooltip.size(); j++) {
                if (j > 0) tooltip = tooltip.append(Component.newline());
                tooltip = tooltip.append(cachedTooltip.get(j));
            }
            return tooltip;
        }

        // Procesamiento individual de cada línea del tooltip
        Component tooltip = Component.empty();
        // On a cache miss, each line is processed against the sender and the message. The result
        // is not written to the cache here.
        List<String> lines = part.getTooltip();
        for (int j = 0; j < lines.size(); j++) {
            if (j > 0) tooltip = tooltip.append(Component.newline());
            Component lineComponent = processor.processFormatText(
                    lines.get(j), player, message, usePapi
            );
            tooltip = tooltip.append(lineComponent);
        }
        return tooltip;
    }

    /**
     * Aplica la acción de click a un componente según el tipo configurado.
     *
     * @param component componente al que se le aplica el clickEvent
     * @param part      parte que contiene la configuración del click
     * @param player    jugador cuyo nombre sustituye {name} y {player}
     * @param message   mensaje original del jugador
     * @return nuevo componente con el clickEvent configurado
     */
    private Component applyClickAction(Component component, ChatPart part,
                                       Player player, String message) {
        // Both {name} and {player} become the sender's name. No other placeholders are resolved in
        // click values.
        String value = part.getClickActionValue();

        // Sustituir placeholders en el valor del click directamente
        value = value.replace("{name}", player.getName());
        value = value.replace("{player}", player.getName());

        Component clicked;
        switch (part.getClickActionType()) {
            case RUN_COMMAND:
                clicked = component.clickEvent(ClickEvent.runCommand(value));
                break;
            case SUGGEST_COMMAND:
                clicked = component.clickEvent(ClickEvent.suggestCommand(value));
                break;
            case OPEN_URL:
                clicked = component.clickEvent(ClickEvent.openUrl(value));
                break;
            case COPY_TO_CLIPBOARD:
                clicked = component.clickEvent(ClickEvent.copyToClipboard(value));
                break;
            default:
                // Any other action type returns the component unchanged.
                clicked = component;
        }
        return clicked;
    }

    /**
     * Serializa el mensaje de {@link net.kyori.adventure.text.Component}
     * a una cadena con códigos legacy de '&amp;' (ej. &amp;6).
     *
     * <p>Si la serialización falla, se usa PlainTextComponentSerializer.
     */
    private String serializeMessageLegacy(Component message) {
        try {
            return LegacyComponentSerializer.legacyAmpersand().serialize(message);
        } catch (Exception e) {
            // This plain fallback drops all formatting, so no '&' codes reach the processor.
            return PlainTextComponentSerializer.plainText().serialize(message);
        }
    }
}
