/*
 * Adds a glow pass to the ExoSkull model. On each render it draws the default baked model a second
 * time with the glow texture, unchanged colour, and the main pass's light and overlay values.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ExoSkullGlowLayer extends GeoRenderLayer<ExoSkullEntity> {

    private static final ResourceLocation GLOW_TEXTURE =
        new ResourceLocation("chrono", "textures/models/aliens/exo_skull/exo_skull_glow.png");

    public ExoSkullGlowLayer(ExoSkullRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ExoSkullEntity animatable,
                       BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource,
                       VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

        // Built per call from the fixed glow texture; the bakedModel, renderType and buffer handed
        // to render are not used.
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

        // The buffer is fetched from bufferSource for the glow type, so glow vertices never go
        // into the main pass's buffer. The four 1.0 values leave the texture's colour and alpha
        // untouched.
        getRenderer().reRender(
            getDefaultBakedModel(animatable),
            poseStack,
            bufferSource,
            animatable,
            glowRenderType,
            bufferSource.m_6299_(glowRenderType),
            partialTick,
            packedLight,
            packedOverlay,
            1.0F, 1.0F, 1.0F, 1.0F
        );
    }
}
