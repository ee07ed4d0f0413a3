// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimatableManager: only what the mod uses.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

// Holds the controllers of one animatable instance and its animation start time.
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private double firstTickTime = -1;
    private double lastUpdateTime;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public double getFirstTickTime() {
        return firstTickTime;
    }

    public void startedAt(double time) {
        this.firstTickTime = time;
    }

    public void updatedAt(double time) {
        this.lastUpdateTime = time;
    }

    // A null controller name tries every controller.
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if ((controllerName == null || controllerName.equals(controller.getName()))
                    && controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }

    public static final class ControllerRegistrar {
        private final List<AnimationController<? extends GeoAnimatable>> controllers;

        public ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) {
                this.controllers.add(controller);
            }
            return this;
        }
    }
}
