/*
 * Renders the ship through GeckoLib with ShipModel and the ShipGlowLayer pass, and swaps in frozen
 * visuals when FrozenRenderHelper asks for them. The frozen state reaches the model in two ways:
 * getPackedOverlay forces a fixed overlay progress, and getRenderType switches to a frozen render
 * type once the gray shader is ready.
 */
package chrono.entity.render;

import chrono.entity.ShipEntity;
import chrono.entity.model.ShipModel;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShipRenderer extends GeoEntityRenderer<ShipEntity> {
    public ShipRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ShipModel());
        this.f_114477_ = 0.35f;
        this.addRenderLayer(new ShipGlowLayer(this));
    }

    @Override
    public int getPackedOverlay(ShipEntity animatable, float whiteOverlayProgress) {
        // While the frozen tint applies, the caller's whiteOverlayProgress is ignored and 0.35f is
        // passed instead, so the overlay stays at one fixed level.
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35f);
        } else {
            return super.getPackedOverlay(animatable, whiteOverlayProgress);
        }
    }

    @Override
    public RenderType getRenderType(ShipEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        ResourceLocation renderTexture = texture != null ? texture : this.m_5478_(animatable);
        // Both conditions must hold. If the shader is not ready, a frozen ship still gets the
        // fixed overlay but the normal render type. The frozen type takes renderTexture, which
        // falls back to m_5478_ when texture is null, while super receives the original, possibly
        // null, texture.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable) && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, false);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    // Hide the death time while rotating so the model does not get the death tilt
    @Override
    protected void applyRotations(ShipEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        int saved = animatable.f_20919_;
        animatable.f_20919_ = 0;
        try {
            super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
        } finally {
            // The finally block puts the saved value back even if the base call throws, so the
            // field changes only for the duration of that call.
            animatable.f_20919_ = saved;
        }
    }
}
