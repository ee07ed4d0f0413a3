/*
 * GeckoLib layer that redraws the Maltruant model with its glow texture on every frame, with no
 * condition attached.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MaltruantGlowLayer extends GeoRenderLayer<MaltruantEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono",
            "textures/models/aliens/maltruant/maltruant_glow_0.png");

    public MaltruantGlowLayer(MaltruantRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MaltruantEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // The render type is built from GLOW_TEXTURE on each call and the incoming renderType is
        // ignored. The model is redrawn with the incoming light and overlay and a 1,1,1,1 color,
        // even while the main model uses a frozen or phasing type.
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
                glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f);
    }
}
