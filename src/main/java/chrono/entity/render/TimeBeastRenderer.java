/*
 * Renders the time beast through GeckoLib with TimeBeastModel, a glow layer and a shot pulse
 * layer, lifted by 0.35 and scaled by 1.55. While the entity is phasing, m_7392_ jitters the model
 * by random offsets and pulses the shader alpha, and getRenderType switches to an m_110473_ type.
 * Frozen state takes priority in getRenderType and fixes the overlay in getPackedOverlay.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;
import chrono.entity.model.TimeBeastModel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TimeBeastRenderer extends GeoEntityRenderer<TimeBeastEntity> {
    
    public TimeBeastRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new TimeBeastModel());
        this.addRenderLayer(new TimeBeastGlowLayer(this));
        this.addRenderLayer(new TimeBeastShotPulseLayer(this));
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull TimeBeastEntity instance) {
        return new ResourceLocation("chrono", "textures/models/aliens/time_beast/time_beast.png");
    }

    @Override
    public int getPackedOverlay(TimeBeastEntity animatable, float whiteOverlayProgress) {
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35f);
        } else {
            return super.getPackedOverlay(animatable, whiteOverlayProgress);
        }
    }

    @Override
    public void m_7392_(@NotNull TimeBeastEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        
        // Add shaking effect when phasing
        if (entity.isPhasing()) {
            float shakeIntensity = 0.35f;
            // Each axis takes its own draw from m_217043_(), so the offset changes on every
            // render. A draw of 0.9 gives (0.9 - 0.5) * 0.35 = 0.14.
            double offsetX = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetY = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetZ = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            poseStack.m_85837_(offsetX, offsetY, offsetZ);
            
            // Calculate phasing transparency (pulsing around 50% opacity)
            float time = entity.f_19797_ + partialTick;
            // Since sin spans -1 to 1, alpha moves between 0.35 and 0.65. Adding partialTick to
            // f_19797_ keeps the pulse smooth between ticks.
            float alpha = 0.5f + (float) Math.sin(time * 2.0f) * 0.15f;
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        }
        
        // Offset model up by 0.35 blocks
        poseStack.m_85837_(0.0, 0.35, 0.0);

        poseStack.m_85841_(1.55f, 1.55f, 1.55f);
        
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // Reset shader color
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(TimeBeastEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable) && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            // Frozen is checked first, so a frozen phasing beast gets the frozen type with
            // isPhasing() as its second argument. Only a non-frozen phasing beast uses m_110473_;
            // otherwise super decides.
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, animatable.isPhasing());
        } else if (animatable.isPhasing()) {
            return RenderType.m_110473_(renderTexture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return m_5478_((TimeBeastEntity) animatable);
    }
}
