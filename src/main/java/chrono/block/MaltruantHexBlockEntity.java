/*
 * Block entity for the hex block. It drives a single looping GeckoLib idle animation and manages a
 * MALTRUANT_HEX_MARKER entity at its position. When f_58857_ is non-null and f_46443_ is false,
 * onLoad calls ensureMarker and m_7651_ calls removeMarkerAt, so the marker's lifetime matches
 * this block entity's.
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

public class MaltruantHexBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * A per-instance animation cache, created with this block entity, so each placed hex animates
     * independently.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    public MaltruantHexBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockRegistry.MALTRUANT_HEX.get(), pos, blockState);
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers exactly one controller, main_controller, with no transition time, and uses
        // animationPredicate to pick its animation.
        controllers.add(
                new AnimationController<>(this,
                        "main_controller", 0,
                        this::animationPredicate
                )
        );
    }
    
    private <E extends GeoAnimatable> PlayState animationPredicate(
            AnimationState<E> event) {
        // The same looping idle animation is set on every call, and CONTINUE keeps the controller
        // playing without end.
        event.getController().setAnimation(
                RawAnimation.begin()
                        .thenLoop("animation.maltruant_hex_block.idle")
        );
        return PlayState.CONTINUE;
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    @Override
    public double getTick(Object o) {
        // The current render tick is passed to the animation system for this block entity.
        return RenderUtils.getCurrentTick();
    }
    
    @Override
    public void onLoad() {
        super.onLoad();
        Level level = this.f_58857_;
        // Skips marker creation when f_58857_ is null, so the helper always gets a level. Also
        // skips it when f_46443_ is true.
        if (level != null && !level.f_46443_) {
            BlockMarkerHelper.ensureMarker(level, this.f_58858_,
                    EntityRegistry.MALTRUANT_HEX_MARKER.get());
        }
    }
    
    @Override
    public void m_7651_() {
        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            // Removes the marker first and calls super.m_7651_ afterwards, using the same f_58857_
            // and f_58858_ as onLoad.
            BlockMarkerHelper.removeMarkerAt(level, this.f_58858_,
                    EntityRegistry.MALTRUANT_HEX_MARKER.get());
        }
        super.m_7651_();
    }
}
