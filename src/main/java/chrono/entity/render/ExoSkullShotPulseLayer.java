/*
 * Draws a glowing orange pulse just in front of the ExoSkull's head while its shot-pulse strength
 * is above 0.01. render derives radii and alphas from that strength plus a time-based wobble, and
 * places the centre ahead of the head along the look direction. It then emits three nested sphere
 * shells and four thin bands into one buffer. Every shape goes through putVertex, and the three
 * ring wrappers all route to renderRing, with a RingPlane choosing the orientation.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ExoSkullShotPulseLayer extends GeoRenderLayer<ExoSkullEntity> {

    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * A single render type over a white texture is shared by all shells and rings, so vertex
     * colour alone sets each shape's look.
     */
    private static final RenderType PULSE_RENDER_TYPE = RenderType.m_234338_(WHITE_TEXTURE);

    /**
     * Cancels the factor of 3 applied in ExoSkullRenderer, so the radii and offsets below are in
     * world units.
     */
    private static final float INV_RENDERER_SCALE = 1.0F / 3.0F;
    /**
     * 10 latitude bands by 20 longitude steps gives 200 quads per shell; rings reuse the longitude
     * count, giving 20 quads each.
     */
    private static final int LATITUDE_SEGMENTS = 10;
    private static final int LONGITUDE_SEGMENTS = 20;

    private static final float BASE_RADIUS = 1.08F;
    /**
     * This is the distance ahead of the head position, along the normalized look vector, at which
     * the pulse centre sits.
     */
    private static final double FORWARD_NUDGE = 0.58D;

    /**
     * There are three colour tiers, from deepest at the outer shell to palest at the core; the
     * rings reuse them.
     */
    private static final float OUTER_RED = 1.00F;
    private static final float OUTER_GREEN = 0.39F;
    private static final float OUTER_BLUE = 0.04F;

    private static final float MID_RED = 1.00F;
    private static final float MID_GREEN = 0.61F;
    private static final float MID_BLUE = 0.15F;

    private static final float CORE_RED = 1.00F;
    private static final float CORE_GREEN = 0.80F;
    private static final float CORE_BLUE = 0.30F;

    public ExoSkullShotPulseLayer(ExoSkullRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ExoSkullEntity animatable,
            BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource,
            VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

        float intensity = animatable.getShotPulseRenderStrength(partialTick);
        // At or below 0.01 nothing is drawn and no pose-stack or buffer work happens.
        if (intensity <= 0.01F) {
            return;
        }

        float t = animatable.f_19797_ + partialTick;
        // Two periodic terms at different rates, with a 1.1 phase shift, make the wobble
        // irregular; with unit-amplitude terms, fastPulse stays between 0.68 and 1.32.
        float fastPulse = 1.0F + Mth.m_14031_(t * 0.52F) * 0.24F + Mth.m_14031_(t * 1.11F + 1.1F) * 0.08F;
        // For example, intensity 1 gives introPulse 1.14. With fastPulse at 1, the outer radius is
        // then 1.08 × 1.14 ≈ 1.23, the mid ≈ 0.98, the core ≈ 0.71 and the first ring ≈ 1.27.
        float introPulse = 0.84F + intensity * 0.30F;

        float outerRadius = BASE_RADIUS * introPulse * fastPulse;
        float midRadius = outerRadius * 0.80F;
        float coreRadius = outerRadius * 0.58F;
        float ringRadius = outerRadius * 1.03F;

        // Alphas scale linearly with intensity: at 0.5 they are 0.15, 0.24, 0.36 and 0.17, and the
        // line thickness is 0.082.
        float outerAlpha = 0.30F * intensity;
        float midAlpha = 0.48F * intensity;
        float coreAlpha = 0.72F * intensity;
        float ringOuterAlpha = 0.34F * intensity;
        // This value reaches renderRing as halfThickness, so each band is twice this wide.
        float ringLineThickness = 0.074F + intensity * 0.016F;

        Vec3 entityPos = animatable.m_20318_(partialTick);
        Vec3 lookVec = animatable.m_20252_(partialTick);
        // A near-zero look vector (squared length under 1e-5) is replaced by +Z. Otherwise it is
        // normalized, so that FORWARD_NUDGE is a true distance.
        if (lookVec.m_82556_() < 1.0E-5D) {
            lookVec = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            lookVec = lookVec.m_82541_();
        }

        Vec3 headPos = animatable.getHeadWorldPos(partialTick);
        Vec3 worldOrigin = headPos.m_82549_(lookVec.m_82490_(FORWARD_NUDGE));
        // The origin is made relative to the interpolated entity position, because drawing happens
        // in the entity's local space.
        Vec3 localOrigin = worldOrigin.m_82546_(entityPos);

        VertexConsumer pulseBuffer = bufferSource.m_6299_(PULSE_RENDER_TYPE);
        poseStack.m_85836_();
        poseStack.m_85841_(INV_RENDERER_SCALE, INV_RENDERER_SCALE, INV_RENDERER_SCALE);
        // The translate comes after the 1/3 scale, so the renderer's 3x and this 1/3 cancel and
        // localOrigin lands at its world offset. With the two calls swapped, the origin would move
        // three times too far.
        poseStack.m_85837_(localOrigin.f_82479_, localOrigin.f_82480_, localOrigin.f_82481_);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The shells share one centre and one buffer and are emitted from outer to core.
        renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
        renderSphereShell(matrix, pulseBuffer, midRadius, MID_RED, MID_GREEN, MID_BLUE, midAlpha);
        renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

        // Great transparent rings around the pulse.
        renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringLineThickness, MID_RED, MID_GREEN, MID_BLUE, ringOuterAlpha, 0.0F);
        // The YZ and XY rings use 92% of the first ring's radius and thickness at 84% of its
        // alpha. The last XZ ring is wider (114%) and thinner (76%), at 54% alpha.
        renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92F, ringLineThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringOuterAlpha * 0.84F);
        renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92F, ringLineThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringOuterAlpha * 0.84F);
        renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14F, ringLineThickness * 0.76F, CORE_RED, CORE_GREEN, CORE_BLUE, ringOuterAlpha * 0.54F, 0.0F);

        // Closes the pose-stack bracket opened before the scale, so the scale and translate do not
        // reach later layers.
        poseStack.m_85849_();
    }

    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer,
            float radius, float red, float green, float blue, float alpha) {
        // Shells with alpha at or below 0.001 are skipped entirely.
        if (alpha <= 0.001F) {
            return;
        }

        // The same fixed light value goes on every vertex; the packedLight handed to render is not
        // used.
        int light = 0xF000F0;

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = lat / (float) LATITUDE_SEGMENTS;
            float v1 = (lat + 1) / (float) LATITUDE_SEGMENTS;
            // theta runs from -π/2 to π/2 in steps of π/10. The y and r values below are the
            // height and ring radius at each band edge, so the first and last bands narrow to a
            // point.
            float theta0 = (v0 - 0.5F) * (float) Math.PI;
            float theta1 = (v1 - 0.5F) * (float) Math.PI;

            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = lon / (float) LONGITUDE_SEGMENTS;
                float u1 = (lon + 1) / (float) LONGITUDE_SEGMENTS;
                // phi advances by 2π/20, which is 18°, per step. x and z place each corner on the
                // circle of radius r0 or r1.
                float phi0 = u0 * ((float) Math.PI * 2.0F);
                float phi1 = u1 * ((float) Math.PI * 2.0F);

                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;
                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                // The corners go in the order (lon0, lat0), (lon0, lat1), (lon1, lat1), (lon1,
                // lat0) and form one quad; u and v run from 0 to 1 across the whole sphere.
                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    /**
     * XZ is the only wrapper that takes an offset, and both calls in render pass 0, so every ring
     * is centred on the pulse origin.
     */
    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer,
            float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer,
            float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0.0F);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer,
            float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0.0F);
    }

    private static void renderRing(Matrix4f matrix, VertexConsumer buffer,
            float radius, float halfThickness, float red, float green, float blue, float alpha,
            RingPlane plane, float offset) {
        // This uses the same 0.001 skip threshold as the shells.
        if (alpha <= 0.001F) {
            return;
        }

        int light = 0xF000F0;

        for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
            float t0 = i / (float) LONGITUDE_SEGMENTS;
            float t1 = (i + 1) / (float) LONGITUDE_SEGMENTS;
            float a0 = t0 * ((float) Math.PI * 2.0F);
            float a1 = t1 * ((float) Math.PI * 2.0F);

            // p0 and p1 lie on one edge of the band and p2 and p3 on the other, offset by
            // ±halfThickness along the axis normal to the plane. Each quad covers one 18° step.
            Vec3 p0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 p1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 p2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 p3 = plane.point(radius, a0, offset, halfThickness);

            // Each band quad maps the full 0 to 1 texture square, unlike the shell's mapping
            // across the whole sphere.
            putVertex(buffer, matrix, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_, red, green, blue, alpha, 0.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, red, green, blue, alpha, 1.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_, red, green, blue, alpha, 1.0F, 1.0F, light);
            putVertex(buffer, matrix, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_, red, green, blue, alpha, 0.0F, 1.0F, light);
        }
    }

    private static void putVertex(VertexConsumer buffer, Matrix4f matrix,
            float x, float y, float z, float red, float green, float blue,
            float alpha, float u, float v, int light) {
        // Every vertex carries the same trailing constants (0, the light value, then 0/1/0);
        // callers emit vertices in groups of four, one group per quad.
        buffer.m_252986_(matrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(0)
                .m_85969_(light)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Each plane traces the circle in two axes and puts offset plus thicknessOffset on the third
     * axis, which is how renderRing widens a circle into a band.
     */
    private enum RingPlane {
        XZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, offset + thicknessOffset, Mth.m_14031_(angle) * radius);
            }
        },
        YZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(offset + thicknessOffset, Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius);
            }
        },
        XY {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius, offset + thicknessOffset);
            }
        };

        abstract Vec3 point(float radius, float angle, float offset, float thicknessOffset);
    }
}
