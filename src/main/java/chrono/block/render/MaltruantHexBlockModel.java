/*
 * Gives GeckoLib the geometry, texture and animation files for the Maltruant hex block entity, all
 * in the chrono namespace. Each getter ignores its argument and builds a new ResourceLocation on
 * every call, so every hex block shares the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantHexBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantHexBlockModel extends GeoModel<MaltruantHexBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantHexBlockEntity animatable) {
        return new ResourceLocation("chrono", "geo/maltruant_hex_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantHexBlockEntity animatable) {
        return new ResourceLocation("chrono", "textures/block/maltruant_hex_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantHexBlockEntity animatable) {
        return new ResourceLocation("chrono", "animations/maltruant_hex_block.animation.json");
    }
}
