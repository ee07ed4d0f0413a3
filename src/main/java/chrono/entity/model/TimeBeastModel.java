/*
 * Maps every time beast entity to one fixed set of GeckoLib model, texture and animation locations
 * in the chrono namespace, without reading the entity argument.
 */
package chrono.entity.model;

import chrono.entity.TimeBeastEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TimeBeastModel extends GeoModel<TimeBeastEntity> {
    /**
     * These are held as static constants so each lookup returns the same objects; the texture sits
     * under the aliens folder like the other creature models.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("chrono", "geo/time_beast.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chrono", "textures/models/aliens/time_beast/time_beast.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("chrono", "animations/time_beast.animation.json");

    @Override
    public ResourceLocation getModelResource(TimeBeastEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TimeBeastEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TimeBeastEntity animatable) {
        return ANIMATION;
    }
}
