// Stand-in for Paper's LifecycleEventManager (not the real API): handlers the server runs after enabling.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;

public class LifecycleEventManager {

    private record Entry<E>(LifecycleEventType<E> type, LifecycleEventHandler<E> handler) {
    }

    private final List<Entry<?>> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> type, LifecycleEventHandler<E> handler) {
        handlers.add(new Entry<>(type, handler));
    }

    /**
     * Only in this stub, Paper's manager has no fire; matching handlers run in registration order.
     */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> type, E event) {
        for (Entry<?> entry : handlers) {
            if (entry.type() == type) {
                ((LifecycleEventHandler<E>) entry.handler()).run(event);
            }
        }
    }
}
