/*
 * Gives GeckoLib the geometry, texture and animation files for the Maltruant gear block entity,
 * all in the chrono namespace. Each getter ignores its argument and builds a new ResourceLocation
 * on every call, so every gear block shares the same assets.
 */
package chrono.block.render;

import chrono.block.MaltruantGearBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaltruantGearBlockModel extends GeoModel<MaltruantGearBlockEntity> {
    @Override
    public ResourceLocation getModelResource(MaltruantGearBlockEntity animatable) {
        return new ResourceLocation("chrono", "geo/maltruant_gear_block.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantGearBlockEntity animatable) {
        return new ResourceLocation("chrono", "textures/block/maltruant_gear_block.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantGearBlockEntity animatable) {
        return new ResourceLocation("chrono", "animations/maltruant_gear_block.animation.json");
    }
}
