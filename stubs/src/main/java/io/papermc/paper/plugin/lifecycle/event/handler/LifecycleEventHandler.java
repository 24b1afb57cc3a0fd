// Stand-in for Paper's LifecycleEventHandler (not the real API).
package io.papermc.paper.plugin.lifecycle.event.handler;

@FunctionalInterface
public interface LifecycleEventHandler<E> {
    void run(E event);
}
