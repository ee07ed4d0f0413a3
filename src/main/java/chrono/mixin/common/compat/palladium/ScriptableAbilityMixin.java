/*
 * Takes over ScriptableAbility.tick for the scripted ability whose documentation text matches
 * CHRONO_CUSTOM_PROJECTILE_DOC. When the level's f_46443_ is false and the ability is enabled, the
 * hook reads the projectile settings from the AbilityInstance, reads the uniform string from the
 * caster's EntityPropertyHandler, and resolves the entity type. It then hands everything to
 * AlienEvoProjectileAbilityHelper.spawnProjectiles. Every path past the first check cancels the
 * original tick, so the scripted tick body never runs for this ability.
 */
package chrono.mixin.common.compat.palladium;

import chrono.compat.AlienEvoProjectileAbilityHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.compat.kubejs.ability.AbilityBuilder;
import net.threetag.palladium.compat.kubejs.ability.ScriptableAbility;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.CompoundTagProperty;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = ScriptableAbility.class, remap = false)
public abstract class ScriptableAbilityMixin {
    /**
     * Identifies the ability by exact string equality with builder.documentationDescription; any
     * change to either text stops the interception.
     */
    private static final String CHRONO_CUSTOM_PROJECTILE_DOC = "Fires a projectile at a local pitch and yaw offset relative to where the player is looking (velocity is still applied so that the projectile is fired where the entity with the power is aiming) (all angles are measured in degrees) (for reference, yaw is left-to-right rotation, and pitch is up-and-down rotation)";
    /**
     * These property objects serve only as lookup keys for the ability instance and the caster's
     * handler, and they are named after the ability's settings.
     */
    private static final StringProperty ENTITY_TYPE = new StringProperty("entity_type");
    private static final CompoundTagProperty ENTITY_DATA = new CompoundTagProperty("entity_data");
    private static final FloatProperty YAW_OFFSET = new FloatProperty("yaw_offset");
    private static final FloatProperty PITCH_OFFSET = new FloatProperty("pitch_offset");
    private static final FloatProperty YAW_INACCURACY = new FloatProperty("yaw_inaccuracy");
    private static final FloatProperty PITCH_INACCURACY = new FloatProperty("pitch_inaccuracy");
    private static final FloatProperty YAW_OVERRIDE = new FloatProperty("yaw_override");
    private static final FloatProperty PITCH_OVERRIDE = new FloatProperty("pitch_override");
    private static final IntegerProperty COUNT = new IntegerProperty("count");
    private static final FloatProperty SPEED = new FloatProperty("speed");
    private static final StringProperty UNIFORM = new StringProperty("uniform");

    @Shadow
    public AbilityBuilder builder;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private void chrono$optimizeAlienEvoProjectileAbility(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled, CallbackInfo ci) {
        if (entity.m_9236_().f_46443_ || !enabled || !CHRONO_CUSTOM_PROJECTILE_DOC.equals(this.builder.documentationDescription)) {
            return;
        }

        String entityTypeId = entry.getProperty(ENTITY_TYPE);
        // Without an entity type nothing can be spawned, yet the tick is still cancelled, so the
        // scripted body is skipped too.
        if (entityTypeId == null || entityTypeId.isEmpty()) {
            ci.cancel();
            return;
        }

        CompoundTag entityData = entry.getProperty(ENTITY_DATA);
        float yawOffset = entry.getProperty(YAW_OFFSET);
        float pitchOffset = entry.getProperty(PITCH_OFFSET);
        float yawInaccuracy = entry.getProperty(YAW_INACCURACY);
        float pitchInaccuracy = entry.getProperty(PITCH_INACCURACY);
        // The overrides stay boxed and are passed through unchanged, so a null reaches the helper
        // as is.
        Float yawOverride = entry.getProperty(YAW_OVERRIDE);
        Float pitchOverride = entry.getProperty(PITCH_OVERRIDE);
        // Negative counts clamp to zero; for example, -2 becomes 0.
        int count = Math.max(0, entry.getProperty(COUNT));
        float speed = entry.getProperty(SPEED);
        // This setting is optional and is fetched by name. If the instance lacks it, or it holds
        // anything other than Boolean.TRUE, alignment is off.
        var alignProperty = entry.getPropertyByName("align_velocity_with_calculated_rotation");
        boolean alignVelocityWithCalculatedRotation = alignProperty != null && Boolean.TRUE.equals(entry.getProperty(alignProperty));

        EntityPropertyHandler sourceHandler = EntityPropertyHandler.getHandler(entity).orElse(null);
        // A caster with no handler, or with a null uniform value, falls back to prototype.
        String uniform = sourceHandler == null ? "prototype" : chrono$getStringProperty(sourceHandler, UNIFORM, "prototype");

        var entityType = EntityType.m_20632_(entityTypeId).orElse(null);
        // An id that m_20632_ cannot resolve cancels the tick without spawning.
        if (entityType == null) {
            ci.cancel();
            return;
        }

        AlienEvoProjectileAbilityHelper.spawnProjectiles(
                entity,
                entityType,
                entityData,
                yawOffset,
                pitchOffset,
                yawInaccuracy,
                pitchInaccuracy,
                yawOverride,
                pitchOverride,
                count,
                speed,
                alignVelocityWithCalculatedRotation,
                uniform,
                UNIFORM
        );

        // Cancelling here means only the helper's spawn runs for this tick.
        ci.cancel();
    }

    /**
     * Returns the handler's value for the property, or the fallback when that value is null.
     */
    private static String chrono$getStringProperty(EntityPropertyHandler handler, PalladiumProperty<String> property, String fallback) {
        String value = handler.get(property);
        return value == null ? fallback : value;
    }
}
