/*
 * Block entity for the gear block. It plays a looping GeckoLib idle animation and, when f_58857_
 * is non-null and f_46443_ is false, keeps a MALTRUANT_GEAR_MARKER entity at its position. onLoad
 * calls ensureMarker and m_7651_ calls removeMarkerAt, so the marker is created and removed
 * together with this block entity.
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

public class MaltruantGearBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * Each block entity gets its own cache, created with this instance, so GeckoLib keeps
     * animation state separately for every placed gear.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    public MaltruantGearBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockRegistry.MALTRUANT_GEAR.get(), pos, blockState);
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Adds one controller named main_controller with a transition length of 0, driven by
        // animationPredicate.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }
    
    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        // Sets the looping idle animation on every call and returns CONTINUE, so the controller
        // never reaches a stopped state.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_gear_block.idle"));
        return PlayState.CONTINUE;
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    /**
     * The current render tick is passed to the animation system for this block entity.
     */
    @Override
    public double getTick(Object o) {
        // The argument o is ignored. Every call reads the current tick from RenderUtils.
        return RenderUtils.getCurrentTick();
    }
    
    @Override
    public void onLoad() {
        super.onLoad();
        Level level = this.f_58857_;
        // The null check keeps ensureMarker from getting a null level. The f_46443_ check limits
        // marker creation to one side.
        if (level != null && !level.f_46443_) {
            BlockMarkerHelper.ensureMarker(level, this.f_58858_,
                    EntityRegistry.MALTRUANT_GEAR_MARKER.get());
        }
    }
    
    @Override
    public void m_7651_() {
        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            // The marker is removed before super.m_7651_ is called. It uses the same f_58857_,
            // f_58858_ and entity type that onLoad used to create it.
            BlockMarkerHelper.removeMarkerAt(level, this.f_58858_,
                    EntityRegistry.MALTRUANT_GEAR_MARKER.get());
        }
        super.m_7651_();
    }
}
