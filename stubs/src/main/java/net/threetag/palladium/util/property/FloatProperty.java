// Stand-in for Palladium's net.threetag.palladium.util.property.FloatProperty: only what the mod uses.
package net.threetag.palladium.util.property;

public class FloatProperty extends PalladiumProperty<Float> {
    public FloatProperty(String key) {
        super(key);
    }
}
