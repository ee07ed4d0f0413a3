package chrono.mixin.common.compat.geckolib;

import org.spongepowered.asm.mixin.Mixin;

import software.bernie.geckolib.model.GeoModel;

/**
 * Empty mixin targeting GeckoLib's {@code GeoModel} at priority 10000.
 */
@Mixin(value = GeoModel.class, priority = 10000, remap = false)
public abstract class GeoModelUnFinalMixin {
}
