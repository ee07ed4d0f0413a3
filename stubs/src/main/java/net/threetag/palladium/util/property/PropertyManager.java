// Stand-in for Palladium's net.threetag.palladium.util.property.PropertyManager: only what the mod uses.
package net.threetag.palladium.util.property;

import java.util.LinkedHashMap;
import java.util.Map;

// Registered properties with their default and current values.
public class PropertyManager {
    private final Map<PalladiumProperty<?>, Object> defaultProperties = new LinkedHashMap<>();
    private final Map<PalladiumProperty<?>, Object> values = new LinkedHashMap<>();

    public <T> PropertyManager register(PalladiumProperty<T> data, T defaultValue) {
        defaultProperties.put(data, defaultValue);
        values.put(data, defaultValue);
        return this;
    }

    public boolean isRegistered(PalladiumProperty<?> data) {
        return values.containsKey(data);
    }

    // Only registered properties can be set.
    public <T> void set(PalladiumProperty<T> data, T value) {
        if (values.containsKey(data)) {
            // The value is stored without telling any listener, whereas Palladium's manager also
            // reports each change to its listener.
            values.put(data, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(PalladiumProperty<T> data) {
        return (T) values.get(data);
    }

    public PalladiumProperty<?> getPropertyByName(String name) {
        for (PalladiumProperty<?> property : values.keySet()) {
            if (property.getKey().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
