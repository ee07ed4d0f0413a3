/*
 * Mixin accessor on Palladium's PropertyManager that exposes its defaultProperties and values
 * maps, both keyed by property, so other mod code can read them directly.
 */
package chrono.mixin.common.compat.palladium.access;

import java.util.Map;

import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PropertyManager.class, remap = false)
public interface PropertyManagerAccessor {
    @Accessor("defaultProperties")
    Map<PalladiumProperty<?>, Object> chrono$getDefaultProperties();

    @Accessor("values")
    Map<PalladiumProperty<?>, Object> chrono$getValues();
}
