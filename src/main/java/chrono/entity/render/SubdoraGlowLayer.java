/*
 * Redraws the Subdora model in a second pass with one fixed glow texture, and SubdoraRenderer
 * registers this layer in its constructor. Each render builds a render type from GLOW_TEXTURE,
 * takes a matching buffer from bufferSource, and re-renders the default baked model.
 */
package chrono.entity.render;

import chrono.entity.SubdoraEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class SubdoraGlowLayer extends GeoRenderLayer<SubdoraEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/aliens/subdora/subdora_glow.png");

    public SubdoraGlowLayer(SubdoraRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, SubdoraEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // Unlike ShipGlowLayer there is no tint: all four colour arguments are 1f, so the
        // texture's own colours show at full alpha.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
    }
}
