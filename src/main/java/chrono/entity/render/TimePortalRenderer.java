/*
 * Renders a portal as a camera-facing model. The constructor attaches TimePortalGlowLayer, the
 * texture is red or blue by isBlue, and the render override wraps the normal render in its own
 * rotations and a uniform scale of 1.25.
 */
package chrono.entity.render;

import chrono.entity.TimePortalEntity;
import chrono.entity.model.TimePortalModel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TimePortalRenderer extends GeoEntityRenderer<TimePortalEntity> {
    private static final ResourceLocation RED_TEXTURE =
            new ResourceLocation("chrono", "textures/models/time_portal/red_portal.png");
    private static final ResourceLocation BLUE_TEXTURE =
            new ResourceLocation("chrono", "textures/models/time_portal/blue_portal.png");

    public TimePortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TimePortalModel());
        // The glow layer is added once here, so every portal drawn by this renderer gets the
        // second pass.
        addRenderLayer(new TimePortalGlowLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull TimePortalEntity instance) {
        return instance.isBlue() ? BLUE_TEXTURE : RED_TEXTURE;
    }

    @Override
    public void m_7392_(
            @NotNull TimePortalEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            @NotNull MultiBufferSource bufferSource,
            int packedLight
    ) {
        poseStack.m_85836_();
        // Billboard toward the camera
        poseStack.m_252781_(f_114476_.m_253208_());
        // A fixed 180 degree turn about one axis follows the camera rotation, so it acts in the
        // camera-aligned frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(1.25F, 1.25F, 1.25F);
        // Yaw 0 is passed so the entity's own heading adds no rotation on top of the camera
        // facing; the scaled pose is used for both the model and its glow layer.
        super.m_7392_(entity, 0.0F, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /**
     * The animatable passed here must be a TimePortalEntity, since the cast throws for anything
     * else; it then gets the same texture choice as the method above.
     */
    @NotNull
    public ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return this.m_5478_((TimePortalEntity) animatable);
    }
}
