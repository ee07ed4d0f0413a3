// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoEntity: only what the mod uses.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        // A non-entity gives 0 here, while GeckoLib casts to Entity and throws.
        return entity instanceof Entity e ? e.f_19797_ : 0;
    }

    // Plays a triggerable animation on this entity's manager (no network sync in this stand-in).
    default void triggerAnim(String controllerName, String animName) {
        long id = this instanceof Entity e ? e.m_19879_() : 0;
        AnimatableManager<?> manager = getAnimatableInstanceCache().getManagerForId(id);
        manager.tryTriggerAnimation(controllerName, animName);
    }
}
