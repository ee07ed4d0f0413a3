/*
 * Supplies the GeckoLib model, texture and animation that render TimePortalEntity, using the same
 * red_portal assets for every instance.
 */
package chrono.entity.model;

import chrono.entity.TimePortalEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TimePortalModel extends GeoModel<TimePortalEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("chrono", "geo/red_portal.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chrono", "textures/models/time_portal/red_portal.png");
    /**
     * The clips that TimePortalEntity triggers or loops (spawn, idle and despawn, on its
     * "controller") must exist in this animation file for them to play.
     */
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("chrono", "animations/red_portal.animation.json");

    @Override
    public ResourceLocation getModelResource(TimePortalEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TimePortalEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TimePortalEntity animatable) {
        return ANIMATION;
    }
}
