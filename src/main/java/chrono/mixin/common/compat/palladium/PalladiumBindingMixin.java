/*
 * Replaces PalladiumBinding.setProperty so that scripted writes to a palladium:custom_projectile
 * entity can create missing properties. The entity's EntityPropertyHandler is looked up and the
 * key is resolved by name. When the key is absent, chrono$createProperty picks a property class
 * from the value's runtime type and chrono$getDefaultValue supplies the registered default. The
 * value then passes through PalladiumProperty.fixValues and is stored.
 */
package chrono.mixin.common.compat.palladium;

import chrono.compat.ProjectilePerfProbe;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.threetag.palladium.compat.kubejs.PalladiumBinding;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Lets scripts set properties on palladium custom projectiles that were never registered: a property
 * whose type matches the written value is registered on the fly before the value is set.
 */
@Pseudo
@Mixin(value = PalladiumBinding.class, remap = false)
public abstract class PalladiumBindingMixin {

    private static final ResourceLocation CHRONO_CUSTOM_PROJECTILE = new ResourceLocation("palladium", "custom_projectile");

    /**
     * @reason Register unknown properties on custom projectiles, with a default derived from the
     * written value, instead of ignoring the write.
     */
    @Overwrite
    public boolean setProperty(Entity entity, CharSequence key, Object value) {
        // The lambda cannot assign a local variable, so the result travels through an
        // AtomicBoolean. It stays false when the entity has no handler, or when no property could
        // be found or made.
        AtomicBoolean result = new AtomicBoolean(false);
        EntityPropertyHandler.getHandler(entity).ifPresent(handler -> {
            PalladiumProperty<?> property = handler.getPropertyByName(key.toString());
            // Unknown keys are created only on custom projectiles; on any other entity, a missing
            // key leaves the write ignored and the method returns false.
            if (property == null && CHRONO_CUSTOM_PROJECTILE.equals(EntityType.m_20613_(entity.m_6095_()))) {
                property = chrono$createProperty(key.toString(), value);
                if (property != null) {
                    long registrationStart = System.nanoTime();
                    // Example: writing 3 to an unregistered key named charge registers
                    // IntegerProperty charge with default 0, then the set below stores 3 and the
                    // method returns true. Only the register call is timed, and it is reported
                    // with the flag false.
                    handler.register((PalladiumProperty<Object>) property, chrono$getDefaultValue(value));
                    ProjectilePerfProbe.recordDynamicPropertyRegistration(false, System.nanoTime() - registrationStart);
                }
            }
            if (property != null) {
                handler.set((PalladiumProperty<Object>) property, PalladiumProperty.fixValues(property, value));
                result.set(true);
            }
        });
        return result.get();
    }

    private static PalladiumProperty<?> chrono$createProperty(String key, Object value) {
        // The type checks run in order: null falls in with String, the small integer boxes map to
        // IntegerProperty, other Number types end at DoubleProperty, and anything else (a list,
        // say) returns null, so nothing is registered or set.
        if (value instanceof String || value == null) {
            return new StringProperty(key);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new IntegerProperty(key);
        } else if (value instanceof Float) {
            return new FloatProperty(key);
        } else if (value instanceof Double) {
            return new DoubleProperty(key);
        } else if (value instanceof Boolean) {
            return new BooleanProperty(key);
        } else if (value instanceof Number) {
            return new DoubleProperty(key);
        }
        return null;
    }

    private static Object chrono$getDefaultValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return 0;
        } else if (value instanceof Float) {
            return 0.0f;
        } else if (value instanceof Double) {
            return 0.0d;
        } else if (value instanceof Boolean) {
            return false;
        }
        return "";
    }
}
