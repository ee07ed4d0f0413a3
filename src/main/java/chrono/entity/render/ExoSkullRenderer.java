/*
 * Renders ExoSkullEntity through GeckoLib at three times normal size, with a glow layer and a
 * shot-pulse layer on top. When FrozenRenderHelper reports the entity frozen, the main pass
 * switches to a gray render type from FrozenRenderTypes and uses a fixed overlay strength;
 * otherwise GeckoLib's defaults apply. Base rotations are computed with the entity's death counter
 * zeroed for that call only.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;
import chrono.entity.model.ExoSkullModel;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ExoSkullRenderer extends GeoEntityRenderer<ExoSkullEntity> {

    public ExoSkullRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ExoSkullModel());
        // The pulse layer scales by 1/3 to cancel the factor of 3 that m_7392_ applies around the
        // superclass draw.
        addRenderLayer(new ExoSkullGlowLayer(this));
        addRenderLayer(new ExoSkullShotPulseLayer(this));
    }

    @NotNull
    @Override
    public ResourceLocation m_5478_(@NotNull ExoSkullEntity instance) {
        return new ResourceLocation("chrono", "textures/models/aliens/exo_skull/exo_skull.png");
    }

    @Override
    public int getPackedOverlay(ExoSkullEntity animatable, float whiteOverlayProgress) {
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            // Frozen entities ignore the incoming progress and use the fixed 0.35 from
            // FrozenRenderHelper, so the overlay strength does not vary with the caller's value.
            return super.getPackedOverlay(animatable, FrozenRenderHelper.FROZEN_WHITE_OVERLAY_PROGRESS);
        }

        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public void m_7392_(@NotNull ExoSkullEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Scaling before the superclass call enlarges the model and every layer; the pose-stack
        // calls bracketing it keep the scale from leaking past this method.
        poseStack.m_85841_(3F, 3F, 3F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(ExoSkullEntity animatable, @Nullable ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        // A null texture falls back to this renderer's main texture, but only the frozen branch
        // uses renderTexture; the default branch passes the original argument through.
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable)
                && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, false);
        }

        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    protected void applyRotations(ExoSkullEntity animatable, PoseStack poseStack,
            float ageInTicks, float rotationYaw, float partialTick) {

        // Suppress the death-time tilt while applying the base rotations
        int originalDeathTime = animatable.f_20919_;
        animatable.f_20919_ = 0;
        try {
            super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
        } finally {
            // The finally block restores the counter even if the superclass call throws, so the
            // zero never outlives this method. FrozenRenderHelper.isDamageFlashActive reads the
            // same field.
            animatable.f_20919_ = originalDeathTime;
        }
    }
    
    public @NotNull ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return this.m_5478_((ExoSkullEntity) animatable);
    }
}
