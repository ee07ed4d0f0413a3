/*
 * Draws the portal model a second time with a texture picked by isBlue, a fixed packed light and
 * every colour factor at 1. The two texture paths match those in TimePortalRenderer, so both
 * classes must change together.
 */
package chrono.entity.render;

import chrono.entity.TimePortalEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimePortalGlowLayer extends GeoRenderLayer<TimePortalEntity> {
    private static final ResourceLocation RED_TEXTURE =
            new ResourceLocation("chrono", "textures/models/time_portal/red_portal.png");
    private static final ResourceLocation BLUE_TEXTURE =
            new ResourceLocation("chrono", "textures/models/time_portal/blue_portal.png");

    public TimePortalGlowLayer(TimePortalRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(
            PoseStack poseStack,
            TimePortalEntity animatable,
            BakedGeoModel bakedModel,
            RenderType renderType,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay
    ) {
        // The renderType and buffer passed in are ignored; this pass always uses its own type
        // built from the chosen texture.
        RenderType glow = RenderType.m_110488_(animatable.isBlue() ? BLUE_TEXTURE : RED_TEXTURE);
        // Re-render the model with full-bright light
        getRenderer().reRender(
                bakedModel,
                poseStack,
                bufferSource,
                animatable,
                glow,
                bufferSource.m_6299_(glow),
                partialTick,
                15728880,
                packedOverlay,
                1.0F,
                1.0F,
                1.0F,
                1.0F
        );
    }
}
