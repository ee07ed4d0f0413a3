/*
 * Tells GeckoLib which geometry, texture and animation files to draw a KiraraHoshiEntity with.
 * Each getter ignores its argument and returns one shared constant, so every instance renders and
 * animates from the same assets.
 */
package chrono.entity.model;

import chrono.entity.KiraraHoshiEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every KiraraHoshiEntity uses the same three "chrono" assets. The texture sits next to the glow
 * texture used by KiraraHoshiGlowLayer.
 */
public class KiraraHoshiModel extends GeoModel<KiraraHoshiEntity> {
    /**
     * These paths resolve inside the chrono asset namespace, so a moved or renamed asset file has
     * to be changed here to match.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("chrono", "geo/kirara_hoshi.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chrono", "textures/models/entity/kirara_hoshi.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("chrono", "animations/kirara_hoshi.animation.json");

    @Override
    public ResourceLocation getModelResource(KiraraHoshiEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(KiraraHoshiEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(KiraraHoshiEntity animatable) {
        return ANIMATION;
    }
}
