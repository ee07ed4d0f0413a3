// Stand-in for Palladium's net.threetag.palladium.compat.kubejs.ability.ScriptableAbility: only what the mod uses.
package net.threetag.palladium.compat.kubejs.ability;

public class ScriptableAbility {
    public AbilityBuilder builder;
}
