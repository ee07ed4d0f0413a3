package chrono.mixin.common.compat.palladium;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Rewrites two {@link PropertyManager} methods.
 *
 * <ul>
 *     <li>{@code getPropertyByName(String)} looks the property up in a lazily built
 *         {@code getKey() -> property} index, rebuilt whenever the number of properties changes.</li>
 *     <li>{@code values()} on the server-side {@link EntityPropertyHandler} of a palladium custom
 *         projectile returns only the properties whose value differs from the registered default.</li>
 * </ul>
 */
@Pseudo
@Mixin(value = PropertyManager.class, remap = false)
public abstract class PropertyManagerMixin {

    /**
     * Must equal the id used when registering properties on the fly.
     */
    @Unique
    private static final ResourceLocation CHRONO_CUSTOM_PROJECTILE = new ResourceLocation("palladium", "custom_projectile");

    @Shadow
    private Map<PalladiumProperty<?>, Object> defaultProperties;

    @Shadow
    private Map<PalladiumProperty<?>, Object> values;

    /**
     * Keyed by getKey(); validity is judged only by size, so swapping one property for another
     * with the same count leaves a stale index.
     */
    @Unique
    private Map<String, PalladiumProperty<?>> chrono$propertyLookupCache;

    /**
     * @reason Cache a {@code getKey() -> property} index so {@code getPropertyByName} is a map
     * lookup. Rebuilds when the number of properties changes.
     */
    @Overwrite
    public PalladiumProperty<?> getPropertyByName(String name) {
        // Compared against values, not defaultProperties, so the index covers only properties that
        // hold a value.
        if (this.chrono$propertyLookupCache == null || this.chrono$propertyLookupCache.size() != this.values.size()) {
            Map<String, PalladiumProperty<?>> rebuilt = new LinkedHashMap<>(this.values.size());
            for (PalladiumProperty<?> property : this.values.keySet()) {
                // If two properties share a key, the later one in iteration order wins.
                rebuilt.put(property.getKey(), property);
            }
            this.chrono$propertyLookupCache = rebuilt;
        }
        return this.chrono$propertyLookupCache.get(name);
    }

    /**
     * @reason For custom projectiles on the server, only return properties whose current value
     * differs from the registered default. Other handlers continue to receive the full map.
     */
    @Overwrite
    public Map<PalladiumProperty<?>, Object> values() {
        // Any other PropertyManager keeps the unfiltered live map.
        if ((Object) this instanceof EntityPropertyHandler handler) {
            if (!handler.getEntity().m_9236_().m_5776_()
                    && CHRONO_CUSTOM_PROJECTILE.equals(EntityType.m_20613_(handler.getEntity().m_6095_()))) {
                // A new map on every call, so callers cannot change the stored values through it;
                // writes to it have no effect.
                Map<PalladiumProperty<?>, Object> filtered = new LinkedHashMap<>();
                for (Map.Entry<PalladiumProperty<?>, Object> entry : this.values.entrySet()) {
                    // A property missing from defaultProperties is compared against null, so any
                    // non-null value of it is kept.
                    if (!Objects.equals(entry.getValue(), this.defaultProperties.get(entry.getKey()))) {
                        filtered.put(entry.getKey(), entry.getValue());
                    }
                }
                return filtered;
            }
        }
        // The live backing map, not a copy.
        return this.values;
    }
}
