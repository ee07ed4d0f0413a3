// Stand-in for Palladium's net.threetag.palladium.util.property.IntegerProperty: only what the mod uses.
package net.threetag.palladium.util.property;

public class IntegerProperty extends PalladiumProperty<Integer> {
    public IntegerProperty(String key) {
        super(key);
    }
}
