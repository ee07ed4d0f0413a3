/*
 * Points GeckoLib at the time bomb's geometry, base texture and animation files in the chrono
 * namespace. The glow texture is not listed here: TimeBombGlowLayer holds it separately and
 * re-renders this model with it.
 */
package chrono.block.render;

import chrono.block.TimeBombEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TimeBombModel extends GeoModel<TimeBombEntity> {
    @Override public ResourceLocation getModelResource(TimeBombEntity animatable) { return new ResourceLocation("chrono", "geo/chronosapien_time_bomb.geo.json"); }
    @Override public ResourceLocation getTextureResource(TimeBombEntity animatable) { return new ResourceLocation("chrono", "textures/block/chronosapien_time_bomb_block.png"); }
    @Override public ResourceLocation getAnimationResource(TimeBombEntity animatable) { return new ResourceLocation("chrono", "animations/chronosapien_time_bomb.animation.json"); }
}
