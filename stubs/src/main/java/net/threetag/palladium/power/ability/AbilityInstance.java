// Stand-in for Palladium's net.threetag.palladium.power.ability.AbilityInstance: only what the mod uses.
package net.threetag.palladium.power.ability;

import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

// Property values of one ability on one entity.
public class AbilityInstance {
    private final PropertyManager propertyManager = new PropertyManager();

    public <T> T getProperty(PalladiumProperty<T> property) {
        return propertyManager.get(property);
    }

    public PalladiumProperty<?> getPropertyByName(String key) {
        return propertyManager.getPropertyByName(key);
    }

    public <T> void setUniqueProperty(PalladiumProperty<T> property, T value) {
        if (!propertyManager.isRegistered(property)) {
            propertyManager.register(property, value);
        }
        propertyManager.set(property, value);
    }
}
