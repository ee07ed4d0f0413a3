/*
 * GeckoLib layer that redraws the KiraraHoshi model with a separate glow texture only while the
 * entity reports it is attacking. At all other times it draws nothing.
 */
package chrono.entity.render;

import chrono.entity.KiraraHoshiEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class KiraraHoshiGlowLayer extends GeoRenderLayer<KiraraHoshiEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/entity/kirara_hoshi_glow.png");

    public KiraraHoshiGlowLayer(KiraraHoshiRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, KiraraHoshiEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (!animatable.isAttacking()) {
            return;
        }
        // The render type is built from GLOW_TEXTURE on every frame. reRender draws the default
        // baked model with the incoming light and overlay and a 1,1,1,1 color, so the glow texture
        // is not tinted.
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
                glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f);
    }
}
