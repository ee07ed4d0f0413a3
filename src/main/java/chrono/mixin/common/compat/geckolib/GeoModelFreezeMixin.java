package chrono.mixin.common.compat.geckolib;

import chrono.time.ChronoTickrate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Freezes GeckoLib ({@code software.bernie.geckolib}) animations for Chrono freeze
 * targets and for entities outside the rewind whitelist while a time pause is active.
 *
 * <p>{@link software.bernie.geckolib.model.GeoModel#handleAnimations} advances
 * animation state with the frame delta from {@code Minecraft.getFrameTime()}. Passing
 * {@code 0f} for frozen entities keeps bones aligned with the paused world state.</p>
 */
@Mixin(value = GeoModel.class, remap = false)
public abstract class GeoModelFreezeMixin {

    /**
     * require = 0 and expect = 0 let loading continue if handleAnimations has no getFrameTime
     * call, in which case no freezing happens.
     */
    @Redirect(
        method = "handleAnimations",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/Minecraft;getFrameTime()F",
            remap = true
        ),
        remap = false,
        require = 0,
        expect = 0
    )
    private float chrono$zeroFrameTimeForFrozenEntities(Minecraft mc,
                                                       GeoAnimatable animatable,
                                                       long instanceId,
                                                       AnimationState<?> animationState) {
        // A zero delta stops GeckoLib from advancing animations this frame while still rendering
        // the current pose.
        if (chrono$isFrozen(animatable)) {
            return 0.0f;
        }
        return mc.m_91296_();
    }

    /**
     * Freeze targets are frozen regardless of level or pause state; everything else needs an
     * active pause and no whitelist entry.
     */
    private static boolean chrono$isFrozen(GeoAnimatable animatable) {
        // Non-entity animatables such as items or blocks never freeze here.
        if (!(animatable instanceof Entity entity)) {
            return false;
        }
        if (ChronoTickrate.isFreezeTarget(entity)) {
            return true;
        }
        // Without a level the side cannot be chosen for the whitelist lookup, so the entity
        // animates normally.
        if (entity.m_9236_() == null) {
            return false;
        }
        boolean paused = ChronoTickrate.isPausedFor(entity);
        if (!paused) {
            return false;
        }
        // The level's client flag picks which side's whitelist is consulted, keyed by entity UUID.
        boolean whitelisted = entity.m_9236_().f_46443_
                ? ChronoTickrate.isWhitelistedClient(entity.m_20148_())
                : ChronoTickrate.isWhitelistedServer(entity.m_20148_());
        return !whitelisted;
    }
}
