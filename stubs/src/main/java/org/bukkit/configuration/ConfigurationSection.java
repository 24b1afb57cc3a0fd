// Stand-in for Bukkit's ConfigurationSection (not the real API): nested sections in file order with dotted
// paths; a path this section lacks is answered from its defaults, unless the caller gives its own default.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value;
        if (dot < 0) {
            value = map.get(path);
        } else {
            Object child = map.get(path.substring(0, dot));
            value = child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
        }
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                // Stores a Map as a nested section; Bukkit's set keeps the map as given.
                map.put(path, value instanceof Map<?, ?> m ? fromMap(m) : value);
            }
            return;
        }
        String head = path.substring(0, dot);
        // Creates the middle section even for a null value; Bukkit returns without creating it.
        if (!(map.get(head) instanceof ConfigurationSection)) {
            map.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) map.get(head)).set(path.substring(dot + 1), value);
    }

    public Set<String> getKeys(boolean deep) {
        // Ignores deep; Bukkit returns a copy and, with deep true, nested dotted paths too.
        return map.keySet();
    }

    public String getString(String path) {
        return getString(path, defaults == null ? null : defaults.getString(path));
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number value ? value.doubleValue() : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                // Keeps any non-null item as text; Bukkit's getStringList keeps only strings and
                // primitive wrappers.
                if (item != null) result.add(item.toString());
            }
        }
        return result;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    protected static ConfigurationSection fromMap(Map<?, ?> source) {
        ConfigurationSection section = new ConfigurationSection();
        source.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(key,
                value instanceof ConfigurationSection section ? section.toMap() : value));
        return result;
    }
}
