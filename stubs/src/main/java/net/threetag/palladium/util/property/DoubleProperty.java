// Stand-in for Palladium's net.threetag.palladium.util.property.DoubleProperty: only what the mod uses.
package net.threetag.palladium.util.property;

public class DoubleProperty extends PalladiumProperty<Double> {
    public DoubleProperty(String key) {
        super(key);
    }
}
