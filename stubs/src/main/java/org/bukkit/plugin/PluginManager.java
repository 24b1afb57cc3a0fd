// Stand-in for Bukkit's PluginManager (not the real API): the plugins present by name, and the event
// handlers, called from LOWEST to MONITOR.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Finds only public handler methods; Bukkit also takes the listener class's own non-public
        // ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) continue;
            registerEvent((Class<? extends Event>) method.getParameterTypes()[0], listener, handler.priority(),
                    (l, event) -> {
                        try {
                            method.invoke(l, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e.getCause());
                        }
                    }, plugin, false);
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        registrations.add(new Registration(event, listener, priority, executor));
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    public void callEvent(Event event) {
        for (Registration registration : registrations) {
            if (registration.type().isInstance(event)) {
                // A thrown handler exception ends the call here; Bukkit logs it and runs the
                // remaining handlers.
                registration.executor().execute(registration.listener(), event);
            }
        }
    }
}
