/*
 * Redraws the time beast model in a second pass with one fixed glow texture. TimeBeastRenderer
 * adds this layer in its constructor, ahead of TimeBeastShotPulseLayer. Each render builds a
 * render type from GLOW_TEXTURE, takes a matching buffer from bufferSource, and re-renders the
 * default baked model in white at full alpha.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimeBeastGlowLayer extends GeoRenderLayer<TimeBeastEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/aliens/time_beast/time_beast_glow.png");

    public TimeBeastGlowLayer(TimeBeastRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimeBeastEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // The packed light and overlay from the main pass are passed through unchanged.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
    }
}
