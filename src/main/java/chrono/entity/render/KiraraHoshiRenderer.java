/*
 * GeckoLib renderer for KiraraHoshiEntity that uses KiraraHoshiModel and adds the glow layer. It
 * consults FrozenRenderHelper to force a fixed overlay while the frozen tint applies. It switches
 * to a FrozenRenderTypes type only when the gray shader is also ready.
 */
package chrono.entity.render;

import chrono.entity.KiraraHoshiEntity;
import chrono.entity.model.KiraraHoshiModel;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class KiraraHoshiRenderer extends GeoEntityRenderer<KiraraHoshiEntity> {
    public KiraraHoshiRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new KiraraHoshiModel());
        this.addRenderLayer(new KiraraHoshiGlowLayer(this));
    }

    @Override
    public int getPackedOverlay(KiraraHoshiEntity animatable, float whiteOverlayProgress) {
        // While the frozen tint applies, the caller's progress value is replaced by a fixed 0.35.
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35F);
        }
        return super.getPackedOverlay(animatable, whiteOverlayProgress);
    }

    @Override
    public RenderType getRenderType(KiraraHoshiEntity animatable, @Nullable ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Falls back to m_5478_ so the frozen render type always receives a texture, even when the
        // caller passed null.
        ResourceLocation renderTexture = texture != null ? texture : m_5478_(animatable);
        // Both checks must pass; if the gray shader is not ready, the normal type is used even
        // while frozen. The false flag differs from MaltruantRenderer, which passes its phasing
        // state.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable)
                && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, false);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }
}
