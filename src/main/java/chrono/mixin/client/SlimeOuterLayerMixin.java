package chrono.mixin.client;

import chrono.entity.render.FrozenRenderHelper;
import chrono.entity.render.FrozenRenderTypes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Substitutes SlimeOuterLayer's render for entities that FrozenRenderHelper selects for the frozen
 * main tint, provided the frozen gray shader is ready. The mixin extends RenderLayer so that the
 * parent model and the texture lookup can be called on this, and it shadows the layer's own outer
 * model. A visible entity is drawn with frozenLivingEntity(texture, true). An invisible entity
 * gets either nothing or the vanilla outline type, depending on the two checks against Minecraft
 * and the entity. Every handled case cancels the vanilla render, while unhandled cases return
 * early and leave it running.
 */
@Mixin(SlimeOuterLayer.class)
public abstract class SlimeOuterLayerMixin<T extends LivingEntity> extends RenderLayer<T, SlimeModel<T>> {

    /**
     * This is the layer's own outer model, which is the one drawn below. It is separate from the
     * parent renderer's model, which only supplies the properties copied onto it.
     */
    @Shadow @Final private EntityModel<T> f_117455_;

    /**
     * This constructor only satisfies the compiler for the RenderLayer superclass and is not
     * called by the injected code.
     */
    protected SlimeOuterLayerMixin(RenderLayerParent<T, SlimeModel<T>> renderer) {
        super(renderer);
    }

    /**
     * 黏液外胶壳层：在 {@code shouldUseFrozenMainTintRenderType} 命中且冻结着色器就绪时，
     * 用冻结渲染类型替代原版外胶壳渲染；未命中时回落到原版渲染。
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void chrono$renderFrozenSlimeOuterLayer(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                                     T livingEntity, float limbSwing, float limbSwingAmount,
                                                     float partialTick, float ageInTicks, float netHeadYaw,
                                                     float headPitch, CallbackInfo ci) {
        // If either check fails the method returns before cancelling, so the vanilla outer layer
        // renders normally.
        if (!FrozenRenderHelper.shouldUseFrozenMainTintRenderType(livingEntity)
                || !FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return;
        }

        // 隐身但显示轮廓时使用原版 outline 渲染类型，否则使用冻结渲染类型
        Minecraft minecraft = Minecraft.m_91087_();
        // invisibleOutline requires both conditions, so an outlined visible slime still gets the
        // frozen type rather than the outline type.
        boolean invisibleOutline = minecraft.m_91314_(livingEntity) && livingEntity.m_20145_();
        // This gives three outcomes. Visible goes to the frozen type. Invisible and outlined goes
        // to the outline type. Invisible and not outlined is cancelled with nothing drawn, so the
        // vanilla layer draws nothing either.
        if (livingEntity.m_20145_() && !invisibleOutline) {
            // 隐身且不显示轮廓：不渲染外胶壳
            ci.cancel();
            return;
        }

        // The same texture feeds both render types, so the outline and frozen paths sample one
        // image.
        ResourceLocation textureLocation = this.m_117347_(livingEntity);
        RenderType renderType = invisibleOutline
                ? RenderType.m_110491_(textureLocation)
                : FrozenRenderTypes.frozenLivingEntity(textureLocation, true);
        VertexConsumer vertexConsumer = bufferSource.m_6299_(renderType);

        // 复刻 SlimeOuterLayer 的渲染流程：同步父模型属性后设置动画并渲染
        ((SlimeModel<T>) this.m_117386_()).m_102624_(this.f_117455_);
        this.f_117455_.m_6839_(livingEntity, limbSwing, limbSwingAmount, partialTick);
        this.f_117455_.m_6973_(livingEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // All four colour channels are fixed at 1.0, unlike RenderLayerMixin, which forwards the
        // caller's red, green and blue.
        this.f_117455_.m_7695_(poseStack, vertexConsumer, packedLight,
                LivingEntityRenderer.m_115338_(livingEntity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        // The cancel is reached only after the draw, which keeps vanilla from drawing the outer
        // layer again.
        ci.cancel();
    }
}
