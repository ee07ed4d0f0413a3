// Stand-in for Palladium's net.threetag.palladium.power.ability.AbilityConfiguration: only what the mod uses.
package net.threetag.palladium.power.ability;

public class AbilityConfiguration {
    public enum KeyType {
        RIGHT_CLICK
    }
}
