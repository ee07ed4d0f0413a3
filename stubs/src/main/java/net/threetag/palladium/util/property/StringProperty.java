// Stand-in for Palladium's net.threetag.palladium.util.property.StringProperty: only what the mod uses.
package net.threetag.palladium.util.property;

public class StringProperty extends PalladiumProperty<String> {
    public StringProperty(String key) {
        super(key);
    }
}
