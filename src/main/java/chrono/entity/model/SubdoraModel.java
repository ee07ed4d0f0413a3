/*
 * Gives GeckoLib the subdora model, texture and animation locations, and a render type built from
 * the texture through m_110473_.
 */
package chrono.entity.model;

import chrono.entity.SubdoraEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SubdoraModel extends GeoModel<SubdoraEntity> {

    @Override
    public ResourceLocation getModelResource(SubdoraEntity animatable) {
        // Each getter here builds a new ResourceLocation on every call instead of reusing a
        // constant, but the value is the same each time.
        return new ResourceLocation("chrono", "geo/subdora.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SubdoraEntity animatable) {
        return new ResourceLocation("chrono", "textures/models/aliens/subdora/subdora.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SubdoraEntity animatable) {
        return new ResourceLocation("chrono", "animations/subdora.animation.json");
    }

    @Override
    public RenderType getRenderType(SubdoraEntity animatable, ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }
}
