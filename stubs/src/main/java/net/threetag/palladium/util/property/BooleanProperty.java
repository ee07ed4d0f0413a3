// Stand-in for Palladium's net.threetag.palladium.util.property.BooleanProperty: only what the mod uses.
package net.threetag.palladium.util.property;

public class BooleanProperty extends PalladiumProperty<Boolean> {
    public BooleanProperty(String key) {
        super(key);
    }
}
