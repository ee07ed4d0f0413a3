// Stand-in for Palladium's net.threetag.palladium.power.ability.EnergyBeamAbility: only what the mod uses.
package net.threetag.palladium.power.ability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.util.property.CommandFunctionProperty;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * Holds only the property keys: unlike Palladium's ability, this class extends no Ability and
 * fires no beam.
 */
public class EnergyBeamAbility {
    public static final PalladiumProperty<ResourceLocation> BEAM = new PalladiumProperty<>("energy_beam") {
    };
    public static final PalladiumProperty<Float> DAMAGE = new FloatProperty("damage");
    public static final PalladiumProperty<ResourceLocation> DAMAGE_TYPE = new PalladiumProperty<>("damage_type") {
    };
    public static final PalladiumProperty<Float> MAX_DISTANCE = new FloatProperty("max_distance");
    public static final PalladiumProperty<Integer> SET_ON_FIRE_SECONDS = new IntegerProperty("set_on_fire_seconds");
    public static final PalladiumProperty<CommandFunctionProperty.CommandFunctionParsing> COMMANDS_ON_ENTITY_HIT = new CommandFunctionProperty("commands_on_entity_hit");
    public static final PalladiumProperty<CommandFunctionProperty.CommandFunctionParsing> COMMANDS_ON_BLOCK_HIT = new CommandFunctionProperty("commands_on_block_hit");
    public static final PalladiumProperty<Float> VALUE = new FloatProperty("value");
    public static final PalladiumProperty<Vec3> TARGET = new PalladiumProperty<>("target") {
    };
}
