/*
 * GeckoLib renderer for MaltruantEntity with a fixed texture, the glow layer and then the beam
 * layer. While the frozen tint applies it forces a 0.35 overlay and may switch to a
 * FrozenRenderTypes type. While phasing it jitters the model, pulses a global shader alpha and
 * uses a separate render type. Every render is scaled by 1.6, which MaltruantBeamLayer divides
 * back out.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;
import chrono.entity.model.MaltruantModel;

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

public class MaltruantRenderer extends GeoEntityRenderer<MaltruantEntity> {
    public MaltruantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MaltruantModel());
        // 添加发光层
        this.addRenderLayer(new MaltruantGlowLayer(this));
        this.addRenderLayer(new MaltruantBeamLayer(this));
    }

    @NotNull
    @Override
    public ResourceLocation m_5478_(@NotNull MaltruantEntity instance) {
        // The same texture is returned for every instance, whatever its state.
        return new ResourceLocation("chrono", "textures/models/aliens/maltruant/maltruant.png");
    }

    @Override
    public int getPackedOverlay(MaltruantEntity animatable, float whiteOverlayProgress) {
        // Uses the same fixed 0.35 override as KiraraHoshiRenderer.
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35F);
        }
        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    //实现幽魂效果
    public void m_7392_(@NotNull MaltruantEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        
        // 只在幽魂状态时添加半透明效果
        if (entity.isPhasing()) {
            // 添加随机抖动效果
            float shakeIntensity = 0.35f;
            // Each axis gets (random - 0.5) * 0.35, drawn fresh every frame, so the model jitters
            // from frame to frame.
            double offsetX = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetY = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            double offsetZ = (entity.m_217043_().m_188501_() - 0.5) * shakeIntensity;
            poseStack.m_85837_(offsetX, offsetY, offsetZ);
            
            // 设置半透明效果（50%透明度） + 脉冲闪烁
            float time = entity.f_19797_ + partialTick;
            // Alpha swings between 0.35 and 0.65; at time 0 it is 0.5, and sin(time * 2) repeats
            // every π ticks.
            float alpha = 0.5f + 0.15f * (float)Math.sin(time * 2.0f);
            // This shader color is global state. It is reset to opaque white after super renders,
            // so the layers drawn inside super also use this alpha.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        }
        
        // 放大 1.6 倍
        poseStack.m_85841_(1.6f, 1.6f, 1.6f);
        
        // The 1.6 scale is applied after the jitter translation, so the jitter is not enlarged.
        // Every layer draws under this scale, including the beam layer.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        
        // 恢复原状态
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        // Matches the push at the start, removing both the jitter and the scale.
        poseStack.m_85849_();
    }
    
    @Override
    public RenderType getRenderType(MaltruantEntity animatable, @Nullable ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        // The frozen check runs before the phasing check, so frozen wins, but the phasing state is
        // still passed on to the frozen type.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable)
                && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, animatable.isPhasing());
        }
        // 幽魂状态下使用半透明渲染类型
        if (animatable.isPhasing()) {
            return RenderType.m_110473_(renderTexture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    //资源路径
    @NotNull
    public ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        // The cast throws ClassCastException for any animatable that is not a MaltruantEntity.
        return this.m_5478_((MaltruantEntity) animatable);
    }
}
