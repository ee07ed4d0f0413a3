/*
 * Gives GeckoLib the geometry, texture and animation files for the Maltruant key block entity, all
 * in the chrono namespace. Each getter ignores its argument and builds a new ResourceLocation on
 * every call, so every key block shares the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantKeyBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantKeyBlockModel extends GeoModel<MaltruantKeyBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantKeyBlockEntity animatable) {
        return new ResourceLocation("chrono", "geo/maltruant_key_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantKeyBlockEntity animatable) {
        return new ResourceLocation("chrono", "textures/block/maltruant_key_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantKeyBlockEntity animatable) {
        return new ResourceLocation("chrono", "animations/maltruant_key_block.animation.json");
    }
}
