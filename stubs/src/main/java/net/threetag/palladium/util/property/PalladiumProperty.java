// Stand-in for Palladium's net.threetag.palladium.util.property.PalladiumProperty: only what the mod uses.
package net.threetag.palladium.util.property;

import java.util.Objects;

// A named, typed property; two properties with the same key and class are equal.
public abstract class PalladiumProperty<T> {
    private final String key;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    // Converts a loosely typed value (e.g. a script number) to the property's own type.
    public static Object fixValues(PalladiumProperty<?> property, Object value) {
        if (value instanceof Number number) {
            if (property instanceof IntegerProperty) {
                return number.intValue();
            } else if (property instanceof FloatProperty) {
                return number.floatValue();
            } else if (property instanceof DoubleProperty) {
                return number.doubleValue();
            }
        }
        if (property instanceof StringProperty && value != null && !(value instanceof String)) {
            return value.toString();
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PalladiumProperty<?> other && other.getClass() == getClass() && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), key);
    }
}
