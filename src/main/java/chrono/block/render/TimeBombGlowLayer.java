/*
 * Adds two visuals on top of the time bomb's GeckoLib model: a pulsing glow and, while the bomb is
 * active, a translucent spherical field. The glow re-renders the bomb's own baked model twice with
 * a separate glow texture, and its alpha follows a sine of game time. While client time is paused,
 * the partial tick is held at zero, so the pulse does not move between ticks. The field is two
 * spheres from renderSphere scaled by the bomb's currentRadius: a faint red outer shell and a
 * denser white inner wall at 85% of that radius. Nothing is drawn once isBroken is set.
 */
package chrono.block.render;

import chrono.block.TimeBombEntity;
import chrono.time.TimeFreezeHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimeBombGlowLayer extends GeoRenderLayer<TimeBombEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono",
            "textures/block/chronosapien_time_bomb_block_glow.png");
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    // Sphere tessellation for the field visual
    private static final int SPHERE_STACKS = 16;
    /**
     * 16 stacks by 24 slices gives 384 quads, or 1536 vertices, per sphere, and each active frame
     * draws two spheres.
     */
    private static final int SPHERE_SLICES = 24;

    public TimeBombGlowLayer(TimeBombRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimeBombEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // Don't render anything if the bomb has broken/exploded
        if (animatable.isBroken) return;

        // 1. STATIC GLOW
        long gameTime = animatable.m_58904_() != null ? animatable.m_58904_().m_46467_() : 0L;
        // With partialTick forced to zero, t moves only when gameTime does, so the glow stays
        // still between ticks while paused. With no level, gameTime is 0 and t stays near zero.
        float frozenPartialTick = TimeFreezeHelper.isClientTimePaused() ? 0.0f : partialTick;
        float t = gameTime + frozenPartialTick;

        // 0..1 breathing factor
        float breath01 = 0.5f + 0.5f * (float) Math.sin(t * 0.18f);
        // Worked example: at t = 0 the sine is 0, breath01 = 0.5 and brightness = 0.40. One full
        // pulse takes 2π/0.18, about 34.9 ticks.
        float brightness = 0.25f + 0.30f * breath01;          // 0.25..0.55

        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        VertexConsumer glowBuffer = bufferSource.m_6299_(glowRenderType);

        // Render glow (simple double-pass for a stronger core)
        for (int pass = 0; pass < 2; pass++) {
            // Both passes send identical geometry to the same buffer with alpha equal to
            // brightness, so the model is layered twice at fixed packed light 0xF000F0.
            getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
                    glowRenderType, glowBuffer, partialTick, 0xF000F0, packedOverlay,
                    1F, 1F, 1F, brightness);
        }

        // The field is skipped when the bomb is inactive or when currentRadius is 0.1 or less.
        if (animatable.isActive && !(animatable.currentRadius <= 0.1f)) {

            float fullRadius = animatable.currentRadius;

            poseStack.m_85836_();
            // The 0.5 y offset applies to both spheres and is undone by the closing m_85849_ call
            // below, so it never reaches the caller's pose.
            poseStack.m_85837_(0, 0.5, 0);

            // OUTER RED SHELL
            poseStack.m_85836_();
            // renderSphere always builds a sphere of radius 1 in local units, so passing
            // fullRadius on all three axes sets its size. For example, a currentRadius of 4 gives
            // a sphere 8 units across.
            poseStack.m_85841_(fullRadius, fullRadius, fullRadius);

            VertexConsumer redBuf = bufferSource.m_6299_(RenderType.m_234338_(WHITE_TEXTURE));
            // Colour 255,0,0 at alpha 50 out of 255 keeps the outer shell faint.
            renderSphere(poseStack, redBuf, 255, 0, 0, 50);

            poseStack.m_85849_();

            // INNER WALL (white)
            poseStack.m_85836_();
            // With fullRadius 4, the inner wall sits at radius 3.4, inside the red shell. Its
            // alpha of 120 makes it the denser of the two.
            float innerRadius = fullRadius * 0.85f;
            poseStack.m_85841_(innerRadius, innerRadius, innerRadius);

            VertexConsumer whiteBuf = bufferSource.m_6299_(RenderType.m_234338_(WHITE_TEXTURE));
            renderSphere(poseStack, whiteBuf, 255, 255, 255, 120);

            poseStack.m_85849_();

            // Closes the entry opened before the y offset, restoring the pose this layer received.
            poseStack.m_85849_();
        }
    }

    /**
     * Emits one quad per stack/slice cell of a radius-1 sphere centred on the current pose origin.
     * phi runs pole to pole over 0..π and theta runs around the vertical axis over 0..2π. Every
     * vertex gets the same colour and the fixed light value 0xF000F0.
     */
    private void renderSphere(PoseStack poseStack, VertexConsumer buffer, int r, int g, int b, int a) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        int light = 0xF000F0;

        float radius = 1.0f;

        for (int i = 0; i < SPHERE_STACKS; ++i) {

            // At i = 0, phi1 = 0 puts the first two corners of each quad on the top pole at y = 1.
            // At i = 15, phi2 = π puts the last two on the bottom pole, so both end rows collapse
            // to triangles.
            float phi1 = (float) Math.PI * i / SPHERE_STACKS;
            float phi2 = (float) Math.PI * (i + 1) / SPHERE_STACKS;

            float sinPhi1 = (float) Math.sin(phi1);
            float cosPhi1 = (float) Math.cos(phi1);
            float sinPhi2 = (float) Math.sin(phi2);
            float cosPhi2 = (float) Math.cos(phi2);

            for (int j = 0; j < SPHERE_SLICES; ++j) {

                float theta1 = (float) (2.0 * Math.PI * j / SPHERE_SLICES);
                float theta2 = (float) (2.0 * Math.PI * (j + 1) / SPHERE_SLICES);

                float sinTheta1 = (float) Math.sin(theta1);
                float cosTheta1 = (float) Math.cos(theta1);
                float sinTheta2 = (float) Math.sin(theta2);
                float cosTheta2 = (float) Math.cos(theta2);

                float x1 = radius * sinPhi1 * cosTheta1;
                float y1 = radius * cosPhi1;
                float z1 = radius * sinPhi1 * sinTheta1;

                float x2 = radius * sinPhi1 * cosTheta2;
                float y2 = radius * cosPhi1;
                float z2 = radius * sinPhi1 * sinTheta2;

                float x3 = radius * sinPhi2 * cosTheta2;
                float y3 = radius * cosPhi2;
                float z3 = radius * sinPhi2 * sinTheta2;

                float x4 = radius * sinPhi2 * cosTheta1;
                float y4 = radius * cosPhi2;
                float z4 = radius * sinPhi2 * sinTheta1;

                // Slices map to u and stacks map to v, each across 0..1, so the texture wraps once
                // around the sphere. For example, j = 6 gives u from 0.25 to about 0.2917.
                float u1 = (float) j / SPHERE_SLICES;
                float u2 = (float) (j + 1) / SPHERE_SLICES;
                float v1 = (float) i / SPHERE_STACKS;
                float v2 = (float) (i + 1) / SPHERE_STACKS;

                // Corners go in the order (phi1,theta1), (phi1,theta2), (phi2,theta2),
                // (phi2,theta1), so each quad traces its outline. The final three-float call
                // reuses the position, which has length 1 and points away from the centre only
                // because radius is fixed at 1.
                buffer.m_252986_(matrix, x1, y1, z1).m_6122_(r, g, b, a).m_7421_(u1, v1).m_86008_(0).m_85969_(light).m_5601_(x1, y1, z1).m_5752_();
                buffer.m_252986_(matrix, x2, y2, z2).m_6122_(r, g, b, a).m_7421_(u2, v1).m_86008_(0).m_85969_(light).m_5601_(x2, y2, z2).m_5752_();
                buffer.m_252986_(matrix, x3, y3, z3).m_6122_(r, g, b, a).m_7421_(u2, v2).m_86008_(0).m_85969_(light).m_5601_(x3, y3, z3).m_5752_();
                buffer.m_252986_(matrix, x4, y4, z4).m_6122_(r, g, b, a).m_7421_(u1, v2).m_86008_(0).m_85969_(light).m_5601_(x4, y4, z4).m_5752_();
            }
        }
    }
}
