/*
 * Block entity for MaltruantPartI that loops an idle animation through GeckoLib and keeps a
 * MALTRUANT_PART1_MARKER entity paired with its position. BlockMarkerHelper ensures the marker
 * when the entity loads and removes it when m_7651_ runs, in both cases only when a level is set
 * and f_46443_ is false.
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

public class MaltruantPartIBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * One animation cache per block entity, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MaltruantPartIBlockEntity(BlockPos pos, BlockState state) {
        super(BlockRegistry.MALTRUANT_PARTI.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a transition length of 0, so the idle animation starts without
        // blending.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        // Runs on each controller evaluation, sets the same looping animation every time and
        // always returns CONTINUE.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_part1_block.idle"));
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
        // f_58857_ may still be null here, so it is checked before the marker is touched.
        if (level != null && !level.f_46443_) {
            BlockMarkerHelper.ensureMarker(level, this.f_58858_, EntityRegistry.MALTRUANT_PART1_MARKER.get());
        }
    }

    @Override
    public void m_7651_() {
        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            // Uses the same position and entity type as onLoad, so it targets the marker that
            // onLoad ensured.
            BlockMarkerHelper.removeMarkerAt(level, this.f_58858_, EntityRegistry.MALTRUANT_PART1_MARKER.get());
        }
        super.m_7651_();
    }
}
