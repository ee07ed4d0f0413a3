/*
 * Block entity for MaltruantPartII that loops its idle animation through GeckoLib and keeps a
 * MALTRUANT_PART2_MARKER entity paired with its position. The marker is ensured when the entity
 * loads and removed in m_7651_, only when a level exists and f_46443_ is false.
 */
package chrono.block;

import chrono.entity.EntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

public class MaltruantPartIIBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * A per-instance GeckoLib cache, returned unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MaltruantPartIIBlockEntity(BlockPos pos, BlockState state) {
        super(BlockRegistry.MALTRUANT_PARTII.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a transition length of 0, so the loop starts immediately.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        // Sets the same looping idle animation on every evaluation and never returns anything but
        // CONTINUE.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_part2_block.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object animatable) {
        // Uses the current render tick, so the animation timing advances over time.
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        Level level = this.f_58857_;
        // The null check covers a block entity whose f_58857_ has not been set.
        if (level != null && !level.f_46443_) {
            BlockMarkerHelper.ensureMarker(level, this.f_58858_, EntityRegistry.MALTRUANT_PART2_MARKER.get());
        }
    }

    @Override
    public void m_7651_() {
        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            // Matches onLoad's position and marker type, so it removes the marker that onLoad
            // created.
            BlockMarkerHelper.removeMarkerAt(level, this.f_58858_, EntityRegistry.MALTRUANT_PART2_MARKER.get());
        }
        super.m_7651_();
    }
}
