/*
 * Renders the Subdora through GeckoLib with SubdoraModel and SubdoraGlowLayer, scaled to 1.25 and
 * faded by the entity's invisibility progress. The fade is applied twice. m_7392_ sets the global
 * shader alpha around the base render, and renderRecursively passes the same 1 - progress value as
 * vertex alpha for each bone. Frozen state changes both the overlay and the render type.
 */
package chrono.entity.render;

import chrono.entity.SubdoraEntity;
import chrono.entity.model.SubdoraModel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SubdoraRenderer extends GeoEntityRenderer<SubdoraEntity> {
    public SubdoraRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SubdoraModel());
        this.addRenderLayer(new SubdoraGlowLayer(this));
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull SubdoraEntity instance) {
        return new ResourceLocation("chrono", "textures/models/aliens/subdora/subdora.png");
    }

    @Override
    public int getPackedOverlay(SubdoraEntity animatable, float whiteOverlayProgress) {
        if (FrozenRenderHelper.shouldApplyFrozenMainTint(animatable)) {
            return super.getPackedOverlay(animatable, 0.35f);
        } else {
            return super.getPackedOverlay(animatable, whiteOverlayProgress);
        }
    }

    @Override
    public void m_7392_(@NotNull SubdoraEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // The uniform scale is applied before the base render, so everything that render draws
        // with this poseStack comes out 1.25 times larger.
        poseStack.m_85841_(1.25f, 1.25f, 1.25f);
        // applies the alpha to the shader color
        float alpha = 1.0f - entity.getInvisibilityProgress(partialTick);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // RenderSystem shader colour is global state, so it is reset to opaque white here. Without
        // the reset, every later draw would keep this alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
    }

    @Override
    public void renderRecursively(PoseStack poseStack, SubdoraEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Apply alpha based on invisibility progress
        float invis = animatable.getInvisibilityProgress(partialTick);
        // The incoming alpha argument is thrown away, so whatever alpha a caller passes is
        // replaced by this value.
        float finalAlpha = 1.0f - invis;

        // Pass the calculated alpha down the line
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, finalAlpha);
    }

    @Override
    public RenderType getRenderType(SubdoraEntity animatable, @Nullable ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        ResourceLocation renderTexture = texture != null ? texture : this.m_5478_(animatable);
        // Unlike ShipRenderer, this never falls back to super. Outside the frozen case it always
        // builds m_110473_ from renderTexture, and the frozen type gets true as its second
        // argument.
        if (FrozenRenderHelper.shouldUseFrozenMainTintRenderType(animatable) && FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return FrozenRenderTypes.frozenLivingEntity(renderTexture, true);
        } else {
            return RenderType.m_110473_(renderTexture);
        }
    }

    // Hide the death time while rotating so the model does not get the death tilt
    @Override
    protected void applyRotations(SubdoraEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // This follows the same save, zero and restore pattern as ShipRenderer, and the finally
        // block restores f_20919_ even if the base call throws.
        int saved = animatable.f_20919_;
        animatable.f_20919_ = 0;
        try {
            super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
        } finally {
            animatable.f_20919_ = saved;
        }
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        // The cast means callers must pass a SubdoraEntity, because any other GeoAnimatable throws
        // ClassCastException here.
        return m_5478_((SubdoraEntity) animatable);
    }

}
