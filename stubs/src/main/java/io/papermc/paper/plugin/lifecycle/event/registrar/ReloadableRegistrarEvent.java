// Stand-in for Paper's ReloadableRegistrarEvent (not the real API): hands out the registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

@FunctionalInterface
public interface ReloadableRegistrarEvent<R> {
    R registrar();
}
