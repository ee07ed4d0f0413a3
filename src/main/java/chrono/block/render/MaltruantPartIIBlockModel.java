/*
 * Gives GeckoLib the geometry, texture and animation files for the second Maltruant part block
 * entity in the chrono namespace. The asset paths spell the part as "part2", not "PartII". Each
 * getter ignores its argument, so every instance shares the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIIBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantPartIIBlockModel extends GeoModel<MaltruantPartIIBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantPartIIBlockEntity animatable) {
        return new ResourceLocation("chrono", "geo/maltruant_part2_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantPartIIBlockEntity animatable) {
        return new ResourceLocation("chrono", "textures/block/maltruant_part2_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantPartIIBlockEntity animatable) {
        return new ResourceLocation("chrono", "animations/maltruant_part2_block.animation.json");
    }
}
