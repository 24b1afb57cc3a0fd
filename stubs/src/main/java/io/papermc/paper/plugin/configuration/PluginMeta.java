// Stand-in for Paper's PluginMeta (not the real API): name, version and main class from plugin.yml.
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String getName, String getVersion, String getMainClass) {
}
