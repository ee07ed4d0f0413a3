/*
 * Gives GeckoLib fixed model, texture and animation locations in the chrono namespace for the exo
 * skull entity; each getter returns the same constant whatever entity is passed.
 */
package chrono.entity.model;

import chrono.entity.ExoSkullEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ExoSkullModel extends GeoModel<ExoSkullEntity> {
    /**
     * These are built once as static constants, so each frame reuses the same ResourceLocation
     * objects and nothing is allocated per lookup.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("chrono", "geo/exo_skull.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chrono", "textures/models/aliens/exo_skull/exo_skull.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("chrono", "animations/exo_skull.animation.json");

    @Override
    public ResourceLocation getModelResource(ExoSkullEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ExoSkullEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ExoSkullEntity animatable) {
        return ANIMATION;
    }
}
