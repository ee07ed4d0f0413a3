// Stand-in for Palladium's net.threetag.palladium.compat.geckolib.renderlayer.GeckoLayerState: only what the mod uses.
package net.threetag.palladium.compat.geckolib.renderlayer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// Animation state of one Palladium gecko render layer; layer is the layer object it belongs to.
public class GeckoLayerState implements GeoAnimatable {
    public final Object layer;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GeckoLayerState(Object layer) {
        this.layer = layer;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return 0;
    }
}
