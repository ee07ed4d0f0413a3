// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoEntityRenderer: only what the mod uses. Drawing does nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return model.getTextureResource((T) animatable);
    }

    public ResourceLocation m_5478_(T entity) {
        return getTextureLocation(entity);
    }

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
    }

    // Entity pass: rotations, animation state with look angles, then the bones.
    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        if (!isReRender) {
            LivingEntity living = animatable instanceof LivingEntity e ? e : null;
            // Yaw, pitch and limb values are read as they are, with no smoothing by partialTick,
            // whereas GeckoLib interpolates body yaw, head yaw and pitch between the previous and
            // current tick.
            float bodyYaw = animatable.m_146908_();
            float headYaw = living != null ? living.f_20885_ : bodyYaw;
            float limbSwing = living != null ? living.f_267362_.m_267756_() : 0;
            float limbSwingAmount = living != null ? living.f_267362_.m_267731_() : 0;
            boolean moving = limbSwingAmount > 0.015F || animatable.m_20184_().m_165925_() > 1.0E-6;
            applyRotations(animatable, poseStack, animatable.f_19797_ + partialTick, bodyYaw, partialTick);
            AnimationState<T> state = new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick, moving);
            state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(headYaw - bodyYaw, animatable.m_146909_()));
            this.model.handleAnimations(animatable, animatable.m_19879_(), state);
            packedOverlay = getPackedOverlay(animatable, 0);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * The body is empty here, so the pose is never turned, whereas GeckoLib rotates the pose to
     * the body yaw and adds the turns for dying, sleeping and upside-down entities.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
    }

    // Overlay u in the low half, v = 3 while hurt or dying and 10 otherwise in the high half.
    public int getPackedOverlay(T animatable, float u) {
        boolean hurt = animatable instanceof LivingEntity e && (e.f_20916_ > 0 || e.f_20919_ > 0);
        return (int) (u * 15.0F) | (hurt ? 3 : 10) << 16;
    }
}
