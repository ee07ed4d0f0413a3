/*
 * Adds the AnimationStateProvider contract to every LivingEntity, but only entities that are also
 * GeoEntity report real data: their limb-swing values are read back, and
 * chrono$supportsAnimationRewind reports them as rewindable. The animation tick map is always
 * empty and both setters do nothing, so rewind code can read limb swing through this class but
 * cannot restore it here.
 */
package chrono.mixin.common.compat.geckolib;

import chrono.time.AnimationStateProvider;
import chrono.time.AnimationStateRecord;

import java.util.Collections;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Extends {@link AnimationStateProvider} onto GeckoLib entities (which extend
 * {@code LivingEntity}) so the rewind mechanism can read their limb-swing state.
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public class GeoAnimatableMixin implements AnimationStateProvider {

    @Unique private AnimationStateRecord chrono$pendingAnimationState = null;

    @Unique
    private boolean chrono$isGeoEntity() {
        return this instanceof GeoEntity;
    }

    @Override
    public Map<String, Integer> chrono$getAnimationStates() {
        // Animation tick counters are not captured.
        return Collections.emptyMap();
    }

    @Override
    public void chrono$setAnimationState(String animName, int tick) {
        // No-op.
    }

    @Override
    public void chrono$clearAnimationStates() {
        chrono$pendingAnimationState = null;
    }

    @Override
    public float chrono$getLimbSwing() {
        // Non-Geo living entities report 0 for both limb values, which matches
        // chrono$supportsAnimationRewind returning false for them.
        if (!chrono$isGeoEntity()) return 0f;
        LivingEntity self = (LivingEntity)(Object)this;
        return self.f_267362_.m_267756_();
    }

    @Override
    public float chrono$getLimbSwingAmount() {
        if (!chrono$isGeoEntity()) return 0f;
        LivingEntity self = (LivingEntity)(Object)this;
        return self.f_267362_.m_267731_();
    }

    @Override
    public void chrono$setLimbSwing(float swing, float amount) {
        // No-op.
    }

    @Override
    public boolean chrono$supportsAnimationRewind() {
        return chrono$isGeoEntity();
    }
}
