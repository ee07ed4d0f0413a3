/*
 * Draws a translucent reddish energy pulse in front of the beast's head whenever either of two
 * strengths from the entity, one for a shot and one for awakening, is above 0.01. render works out
 * one shared breathing factor and a world-space source point. It shifts the pose to that point
 * relative to the entity, then draws up to three nested sphere shells and four thin ring bands for
 * each active pulse into one buffer. renderSphereShell and renderRing turn radii and angles into
 * quads, RingPlane picks the axes a ring lies on, and putVertex writes every vertex.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;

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

public class TimeBeastShotPulseLayer extends GeoRenderLayer<TimeBeastEntity> {
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * Built once from the white texture, so the per-vertex colours below set the pulse's hue; both
     * pulses write into this one buffer.
     */
    private static final RenderType PULSE_RENDER_TYPE = RenderType.m_234338_(WHITE_TEXTURE);
    // Undoes the renderer's model scale so the pulse is sized in world units
    private static final float INV_RENDERER_SCALE = 0.64516133F;
    /**
     * A shell is cut into 10 latitude bands by 20 longitude slices, which makes 200 quads per
     * shell; rings reuse the 20 slices and get 20 quads each.
     */
    private static final int LATITUDE_SEGMENTS = 10;
    private static final int LONGITUDE_SEGMENTS = 20;
    /**
     * Outer shell radius of the shot pulse before growth and breathing; the awaken pulse uses its
     * own smaller base of 0.2975 instead.
     */
    private static final float BASE_RADIUS = 0.85F;
    /**
     * Distance the pulse is pushed past the head position along the forward vector.
     */
    private static final double FORWARD_NUDGE = 0.58;
    /**
     * The three colour sets differ only in green and blue, which rise from outer to core, so inner
     * layers come out lighter.
     */
    private static final float OUTER_RED = 1.0F;
    private static final float OUTER_GREEN = 0.08F;
    private static final float OUTER_BLUE = 0.12F;
    private static final float MID_RED = 1.0F;
    private static final float MID_GREEN = 0.22F;
    private static final float MID_BLUE = 0.28F;
    private static final float CORE_RED = 1.0F;
    private static final float CORE_GREEN = 0.4F;
    private static final float CORE_BLUE = 0.45F;

    public TimeBeastShotPulseLayer(TimeBeastRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(
            PoseStack poseStack,
            TimeBeastEntity animatable,
            BakedGeoModel bakedModel,
            RenderType renderType,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay
    ) {
        float shotIntensity = animatable.getShotPulseRenderStrength(partialTick);
        float awakenIntensity = animatable.getAwakenPulseRenderStrength(partialTick);
        // When both strengths are at or below 0.01 nothing is drawn, and the return comes before
        // any buffer is fetched or any poseStack call is made.
        if (shotIntensity <= 0.01F && awakenIntensity <= 0.01F) {
            return;
        }
        // renderTick adds partialTick to the entity's tick counter so the motion is smooth between
        // ticks. breathe is 1 plus two periodic terms weighted 0.24 and 0.08 at different rates,
        // so radii swell and shrink by up to 32%, and both pulses breathe in step.
        float renderTick = (float) animatable.f_19797_ + partialTick;
        float breathe = 1.0F
                + (Mth.m_14031_(renderTick * 0.52F) * 0.24F)
                + (Mth.m_14031_(renderTick * 1.11F + 1.1F) * 0.08F);

        Vec3 entityPos = animatable.m_20318_(partialTick);
        Vec3 forward = animatable.m_20252_(partialTick);
        // A nearly zero forward vector is replaced by unit +Z instead of being rescaled, so the
        // nudge below always has a definite direction.
        if (forward.m_82556_() < 1.0E-5) {
            forward = new Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }
        // The source is the head position pushed 0.58 world units forward; subtracting the
        // interpolated entity position turns it into an offset from the entity's own render
        // origin.
        Vec3 worldSource = animatable.getHeadWorldPos(partialTick).m_82549_(forward.m_82490_(FORWARD_NUDGE));
        Vec3 origin = worldSource.m_82546_(entityPos);

        VertexConsumer pulseBuffer = bufferSource.m_6299_(PULSE_RENDER_TYPE);

        poseStack.m_85836_();
        // The scale is applied before the translation so the world-unit origin offset is applied
        // at world scale and not at the model's scale.
        poseStack.m_85841_(INV_RENDERER_SCALE, INV_RENDERER_SCALE, INV_RENDERER_SCALE);
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        // One matrix is taken after both pose changes and reused for every shell and ring of both
        // pulses.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        if (shotIntensity > 0.01F) {
            // At strength 1 growth is 1.14, so with breathe at 1 the outer shell is 0.85 × 1.14 =
            // 0.969, the middle 0.775, the core 0.562 and the first ring 0.998; the other rings
            // are 0.92 and 1.14 times that ring.
            float growth = 0.84F + (shotIntensity * 0.30F);
            float outerRadius = BASE_RADIUS * growth * breathe;
            float middleRadius = outerRadius * 0.80F;
            float coreRadius = outerRadius * 0.58F;
            float ringRadius = outerRadius * 1.03F;

            // Alphas scale linearly with strength, so at strength 0.5 the core is drawn at 0.20
            // alpha; the shells are drawn from outer to core.
            float outerAlpha = 0.15F * shotIntensity;
            float middleAlpha = 0.26F * shotIntensity;
            float coreAlpha = 0.40F * shotIntensity;
            float ringAlpha = 0.18F * shotIntensity;
            // renderRing receives this value as a half thickness, so at strength 1 (0.09) each
            // band is 0.18 wide across its plane.
            float ringThickness = 0.074F + (shotIntensity * 0.016F);

            renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
            renderSphereShell(matrix, pulseBuffer, middleRadius, MID_RED, MID_GREEN, MID_BLUE, middleAlpha);
            renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

            // One ring lies in each of the three axis planes, plus a wider and fainter XZ ring;
            // every call passes 0 as the XZ offset, so all rings are centred on the pulse.
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringThickness, MID_RED, MID_GREEN, MID_BLUE, ringAlpha, 0.0F);
            renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92F, ringThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84F);
            renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92F, ringThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84F);
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14F, ringThickness * 0.76F, CORE_RED, CORE_GREEN, CORE_BLUE, ringAlpha * 0.54F, 0.0F);
        }

        if (awakenIntensity > 0.01F) {
            float growth = 0.84F + (awakenIntensity * 0.30F);
            // Same layering as the shot pulse with a base of 0.2975, so at strength 1 and breathe
            // 1 the outer shell is 0.339.
            float outerRadius = 0.2975F * growth * breathe;
            float middleRadius = outerRadius * 0.80F;
            float coreRadius = outerRadius * 0.58F;
            float ringRadius = outerRadius * 1.03F;

            // The extra 0.12 factor keeps this pulse faint: the outer shell's alpha is 0.018 at
            // strength 1 and drops to the 0.001 skip threshold near strength 0.056, so weak
            // awakenings draw only some layers.
            float outerAlpha = 0.15F * awakenIntensity * 0.12F;
            float middleAlpha = 0.26F * awakenIntensity * 0.12F;
            float coreAlpha = 0.40F * awakenIntensity * 0.12F;
            float ringAlpha = 0.18F * awakenIntensity * 0.12F;
            float ringThickness = 0.074F + (awakenIntensity * 0.016F);

            renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
            renderSphereShell(matrix, pulseBuffer, middleRadius, MID_RED, MID_GREEN, MID_BLUE, middleAlpha);
            renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

            renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringThickness, MID_RED, MID_GREEN, MID_BLUE, ringAlpha, 0.0F);
            renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92F, ringThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84F);
            renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92F, ringThickness * 0.92F, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84F);
            // At about 0.0117 alpha per unit of strength (0.18 × 0.54 × 0.12), this wide ring is
            // skipped until awaken strength passes about 0.086.
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14F, ringThickness * 0.76F, CORE_RED, CORE_GREEN, CORE_BLUE, ringAlpha * 0.54F, 0.0F);
        }
        poseStack.m_85849_();
    }

    /**
     * Builds a latitude-longitude sphere of quads centred on the current origin, with one colour
     * and alpha for all of it; below 0.001 alpha nothing is written.
     */
    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer, float radius, float red, float green, float blue, float alpha) {
        if (alpha <= 0.001F) {
            return;
        }
        // Full-bright packed light
        int light = 15728880;

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = lat / (float) LATITUDE_SEGMENTS;
            float v1 = (lat + 1) / (float) LATITUDE_SEGMENTS;

            // theta runs from -π/2 for the bottom band to +π/2 at the top; y0/y1 are the heights
            // and r0/r1 the horizontal radii of the band's lower and upper edges.
            float theta0 = (v0 - 0.5F) * 3.1415927F;
            float theta1 = (v1 - 0.5F) * 3.1415927F;
            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = lon / (float) LONGITUDE_SEGMENTS;
                float u1 = (lon + 1) / (float) LONGITUDE_SEGMENTS;
                // phi covers a full turn in 20 steps of 18 degrees, and the last slice ends at 2π,
                // where the first one starts.
                float phi0 = u0 * 6.2831855F;
                float phi1 = u1 * 6.2831855F;

                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;

                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                // The four corners go in order around the cell, so each group of four forms one
                // quad; the UVs map the whole sphere onto the range 0 to 1.
                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    /**
     * Only the XZ wrapper takes an offset along the ring's normal axis; the YZ and XY wrappers fix
     * it at 0.
     */
    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0.0F);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0.0F);
    }

    /**
     * Draws a flat band as 20 quads around a circle of the given radius; each quad spans
     * ±halfThickness along the plane's normal axis, so the band is twice the passed value wide,
     * and every quad gets the full 0 to 1 UV square.
     */
    private static void renderRing(Matrix4f matrix, VertexConsumer buffer, float radius, float halfThickness, float red, float green, float blue, float alpha, RingPlane plane, float offset) {
        if (alpha <= 0.001F) {
            return;
        }

        // Full-bright packed light
        int light = 15728880;
        for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
            float t0 = i / (float) LONGITUDE_SEGMENTS;
            float t1 = (i + 1) / (float) LONGITUDE_SEGMENTS;
            float a0 = t0 * 6.2831855F;
            float a1 = t1 * 6.2831855F;

            // corner0 and corner1 lie on one edge and corner2 and corner3 on the other, in order
            // around the quad, so each group of four vertices closes.
            Vec3 corner0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 corner1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 corner2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 corner3 = plane.point(radius, a0, offset, halfThickness);

            putVertex(buffer, matrix, (float) corner0.f_82479_, (float) corner0.f_82480_, (float) corner0.f_82481_, red, green, blue, alpha, 0.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) corner1.f_82479_, (float) corner1.f_82480_, (float) corner1.f_82481_, red, green, blue, alpha, 1.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) corner2.f_82479_, (float) corner2.f_82480_, (float) corner2.f_82481_, red, green, blue, alpha, 1.0F, 1.0F, light);
            putVertex(buffer, matrix, (float) corner3.f_82479_, (float) corner3.f_82480_, (float) corner3.f_82481_, red, green, blue, alpha, 0.0F, 1.0F, light);
        }
    }

    /**
     * Writes one vertex: the position goes through matrix, followed by colour, UV, a zero value,
     * the packed light and a fixed (0, 1, 0) normal, and then the vertex is ended; the chain
     * follows the order of elements the buffer expects.
     */
    private static void putVertex(
            VertexConsumer buffer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float red,
            float green,
            float blue,
            float alpha,
            float u,
            float v,
            int light
    ) {
        buffer.m_252986_(matrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(0)
                .m_85969_(light)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Maps a circle angle to a point: the circle lies in the named plane, and offset +
     * thicknessOffset goes on the one remaining axis, which is how renderRing gives each band its
     * width.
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
