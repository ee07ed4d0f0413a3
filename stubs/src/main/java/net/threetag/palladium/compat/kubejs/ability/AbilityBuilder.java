// Stand-in for Palladium's net.threetag.palladium.compat.kubejs.ability.AbilityBuilder: only what the mod uses.
package net.threetag.palladium.compat.kubejs.ability;

public class AbilityBuilder {
    public String documentationDescription;
}
