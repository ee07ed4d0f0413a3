/*
 * Gives GeckoLib the geometry, texture and animation files for the first Maltruant part block
 * entity in the chrono namespace. The asset paths spell the part as "part1", not "PartI". Each
 * getter ignores its argument, so every instance shares the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantPartIBlockModel extends GeoModel<MaltruantPartIBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantPartIBlockEntity animatable) {
        return new ResourceLocation("chrono", "geo/maltruant_part1_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantPartIBlockEntity animatable) {
        return new ResourceLocation("chrono", "textures/block/maltruant_part1_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantPartIBlockEntity animatable) {
        return new ResourceLocation("chrono", "animations/maltruant_part1_block.animation.json");
    }
}
