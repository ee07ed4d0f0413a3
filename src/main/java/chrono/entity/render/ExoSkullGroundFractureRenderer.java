package chrono.entity.render;

import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.time.TimeFreezeHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Timed ground-crack overlay left by Exo Skull collapses and the slams that share its particles.
 * Each fracture is a set of jagged crack segments laid on the ground surface around the impact;
 * charge collapses crack forward along the charge, craters and slams crack outward in all
 * directions. Cracks open over a few ticks, hold, then fade out.
 */
public final class ExoSkullGroundFractureRenderer {
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * Built once from the plain white texture, so each crack's look comes entirely from its vertex
     * colour and alpha.
     */
    private static final RenderType CRACK_RENDER_TYPE = RenderType.m_234338_(WHITE_TEXTURE);

    /**
     * When the list is full, spawn drops the oldest fracture (index 0) before adding the new one.
     */
    private static final int MAX_FRACTURES = 32;
    /**
     * A piece with startFraction f appears once age reaches f * 4 ticks. Main cracks start at 0,
     * so they appear over ticks 0 to 3. Forks start at 0.5, so they appear from tick 2.
     */
    private static final int OPEN_TICKS = 4;
    /**
     * Alpha is darkness * clamp((duration - age) / 30). For example, with duration 120 and
     * darkness 0.85, alpha is 0.85 until age 90, 0.425 at age 105 and 0 at age 120.
     */
    private static final int FADE_TICKS = 30;
    /**
     * Compared against squared distance, which avoids a square root per fracture.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 96.0 * 96.0;
    /** Lift above the surface so the cracks do not z-fight with the block top. */
    private static final float SURFACE_LIFT = 0.012F;
    private static final int FULL_BRIGHT = 0xF000F0;

    /** One crack piece; heights are the ground surface at each end, world coordinates. */
    private record Segment(double x1, double y1, double z1, double x2, double y2, double z2,
                           float width, float startFraction) {
    }

    private record Fracture(Vec3 center, List<Segment> segments, long startTick, int durationTicks, float darkness) {
    }

    private static final List<Fracture> FRACTURES = new ArrayList<>();
    /**
     * The identity hash of the last level seen, together with lastSeenTick, detects a switch to
     * another level.
     */
    private static int cachedLevelIdentity;
    private static long lastSeenTick = Long.MIN_VALUE;

    private ExoSkullGroundFractureRenderer() {}

    /**
     * Queues a fracture at the impact. The crack extent follows the matching particles: 3 blocks
     * for a charge collapse, 4.6 for a crater, 2.5 for the Time Beast slam.
     */
    public static void spawn(ClientLevel level, BlockPos centerPos, Vec3 chargeDirection,
                             ExoSkullCollapsePacket.CollapseEffectType effectType) {
        // Null inputs are ignored, so no fracture is queued.
        if (level == null || centerPos == null || effectType == null) return;
        resetIfLevelChanged(level);

        RandomSource random = level.f_46441_;
        // A null direction is treated as zero, which resolveForward turns into -Z.
        Vec3 forward = resolveForward(chargeDirection == null ? Vec3.f_82478_ : chargeDirection);
        Vec3 center = Vec3.m_82512_(centerPos);
        List<Segment> segments = new ArrayList<>();
        int duration;
        float darkness;

        switch (effectType) {
            case IMPACT_CRATER, VISUAL_OVERLAY, CHRONOSAPIEN_SLAM -> {
                buildRadial(level, centerPos, center, 4.6, 8 + random.m_188503_(3), 0.16F, random, segments);
                duration = 120;
                darkness = 0.85F;
            }
            case MELEE_GROUND_SLAM -> {
                buildRadial(level, centerPos, center, 3.2, 6 + random.m_188503_(2), 0.13F, random, segments);
                duration = 90;
                darkness = 0.8F;
            }
            case TIME_BEAST_SLAM -> {
                buildRadial(level, centerPos, center, 2.5, 5 + random.m_188503_(2), 0.12F, random, segments);
                duration = 80;
                darkness = 0.75F;
            }
            default -> {
                boolean heavy = effectType.heavy();
                buildDirectional(level, centerPos, center, forward, heavy ? 3.0 : 2.2, heavy ? 4 : 3,
                        heavy ? 0.13F : 0.1F, random, segments);
                duration = heavy ? 80 : 60;
                darkness = heavy ? 0.8F : 0.7F;
            }
        }
        // Every piece was over open air or buried, so nothing is queued.
        if (segments.isEmpty()) return;

        if (FRACTURES.size() >= MAX_FRACTURES) {
            FRACTURES.remove(0);
        }
        FRACTURES.add(new Fracture(center, segments, level.m_46467_(), duration, darkness));
    }

    /** Cracks radiating from the centre at roughly even angles, with a branch on some of them. */
    private static void buildRadial(ClientLevel level, BlockPos centerPos, Vec3 center, double radius, int cracks,
                                    float width, RandomSource random, List<Segment> out) {
        // A random rotation keeps successive craters from lining up the same way.
        double angleOffset = random.m_188500_() * Math.PI * 2.0;
        for (int i = 0; i < cracks; i++) {
            // Cracks are evenly spaced and jittered by up to ±0.25 rad. For example, 8 cracks sit
            // 45 degrees apart, each shifted by up to about 14 degrees.
            double angle = angleOffset + (Math.PI * 2.0 * i / cracks) + (random.m_188500_() - 0.5) * 0.5;
            // Each crack is 65–100% of the radius long. For example, a radius of 4.6 gives 3.0 to
            // 4.6 blocks.
            double length = radius * (0.65 + random.m_188500_() * 0.35);
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 end = addCrack(level, centerPos, center, dir, length, width, 0.0F, random, out);
            // About half the cracks fork once from their midpoint.
            if (end != null && random.m_188501_() < 0.5F) {
                // The fork starts at the straight-line midpoint, not at a jittered point. It is
                // 40% as long and 70% as wide as its parent, and its startFraction of 0.5 makes it
                // open later.
                Vec3 mid = center.m_82549_(dir.m_82490_(length * 0.5));
                double forkAngle = angle + (random.m_188499_() ? 0.6 : -0.6);
                addCrack(level, centerPos, mid, new Vec3(Math.cos(forkAngle), 0.0, Math.sin(forkAngle)),
                        length * 0.4, width * 0.7F, 0.5F, random, out);
            }
        }
    }

    /** Cracks fanning ahead of the charge within about 35 degrees either side. */
    private static void buildDirectional(ClientLevel level, BlockPos centerPos, Vec3 center, Vec3 forward, double reach,
                                         int cracks, float width, RandomSource random, List<Segment> out) {
        double baseAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        for (int i = 0; i < cracks; i++) {
            // The spread runs evenly from -35 to +35 degrees. For example, 3 cracks point at -35,
            // 0 and +35 degrees. The cracks == 1 case avoids dividing by zero.
            double spread = cracks == 1 ? 0.0 : (i / (double) (cracks - 1) - 0.5) * Math.toRadians(70.0);
            double angle = baseAngle + spread + (random.m_188500_() - 0.5) * 0.2;
            double length = reach * (0.6 + random.m_188500_() * 0.4);
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            addCrack(level, centerPos, center, dir, length, width, 0.0F, random, out);
        }
    }

    /**
     * Adds one jagged crack of 3 to 5 pieces that narrows toward its tip. Pieces over open air are
     * dropped. Returns the tip, or null when nothing could be placed.
     */
    private static Vec3 addCrack(ClientLevel level, BlockPos centerPos, Vec3 start, Vec3 dir, double length,
                                 float width, float startFraction, RandomSource random, List<Segment> out) {
        // Produces 3, 4 or 5 pieces.
        int pieces = 3 + random.m_188503_(3);
        // Horizontal perpendicular to dir, used to push the bends sideways.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        Vec3 previous = start;
        Double previousY = surfaceY(level, centerPos, previous);
        boolean placed = false;
        for (int p = 1; p <= pieces; p++) {
            double along = length * p / pieces;
            // Bends are offset by up to ±0.175 blocks. The tip is never offset, so the crack ends
            // exactly at length.
            double jitter = p == pieces ? 0.0 : (random.m_188500_() - 0.5) * 0.35;
            Vec3 next = start.m_82549_(dir.m_82490_(along)).m_82549_(side.m_82490_(jitter));
            Double nextY = surfaceY(level, centerPos, next);
            // Width shrinks per piece: with 4 pieces the factors are 1, 0.81, 0.63 and 0.44, and
            // with 5 pieces the last is 0.4.
            float taper = 1.0F - (p - 1) / (float) pieces * 0.75F;
            // startFraction 0 with 4 pieces gives 0, 0.25, 0.5 and 0.75. A fork at 0.5 gives 0.5,
            // 0.625, 0.75 and 0.875.
            float fraction = startFraction + (1.0F - startFraction) * (p - 1) / pieces;
            // A piece with either end unplaced is skipped, but previous still advances, so later
            // pieces stay on the crack's line.
            if (previousY != null && nextY != null) {
                out.add(new Segment(previous.f_82479_, previousY, previous.f_82481_,
                        next.f_82479_, nextY, next.f_82481_, width * taper, fraction));
                placed = true;
            }
            previous = next;
            previousY = nextY;
        }
        // The tip is returned only if at least one piece was placed. buildRadial forks only in
        // that case.
        return placed ? previous : null;
    }

    /**
     * Top of the visible block in this column, looked for from one block above the impact down
     * to two below; null over open air or invisible blocks.
     */
    private static Double surfaceY(ClientLevel level, BlockPos centerPos, Vec3 sample) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = Mth.m_14107_(sample.f_82479_);
        int z = Mth.m_14107_(sample.f_82481_);
        // Checks four blocks, from one above the impact down to two below, and stops at the first
        // visible block.
        for (int y = centerPos.m_123342_() + 1; y >= centerPos.m_123342_() - 2; y--) {
            cursor.m_122178_(x, y, z);
            BlockState state = level.m_8055_(cursor);
            if (state.m_60795_() || state.m_60799_() == RenderShape.INVISIBLE) continue;
            cursor.m_122178_(x, y + 1, z);
            // A covered surface gives null straight away. The search does not look further down.
            if (!level.m_8055_(cursor).m_60795_()) return null; // buried column
            return y + 1.0 + SURFACE_LIFT;
        }
        return null;
    }

    private static Vec3 resolveForward(Vec3 direction) {
        // Same convention as the collapse particles: flattened and reversed, -Z when vertical.
        Vec3 forward = new Vec3(-direction.f_82479_, 0.0, -direction.f_82481_);
        // A vertical or zero direction has no horizontal part to normalise.
        if (forward.m_82556_() < 0.0001) {
            return new Vec3(0.0, 0.0, -1.0);
        }
        return forward.m_82541_();
    }

    private static void resetIfLevelChanged(ClientLevel level) {
        int identity = System.identityHashCode(level);
        long gameTime = level.m_46467_();
        // Game time running backwards also counts as a new level, and clears the old fractures.
        if (identity != cachedLevelIdentity || gameTime < lastSeenTick) {
            FRACTURES.clear();
            cachedLevelIdentity = identity;
        }
        lastSeenTick = gameTime;
    }

    public static void render(RenderLevelStageEvent event) {
        // Drawing only in this stage keeps the cracks to once per frame, after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level, nothing is kept for the next world.
        if (level == null) {
            FRACTURES.clear();
            return;
        }
        resetIfLevelChanged(level);
        if (FRACTURES.isEmpty()) return;

        // While client time is paused, the partial tick is dropped so opening and fading stop
        // moving.
        float partialTick = TimeFreezeHelper.isClientTimePaused() ? 0.0F : event.getPartialTick();
        float renderTick = level.m_46467_() + partialTick;
        Iterator<Fracture> it = FRACTURES.iterator();
        while (it.hasNext()) {
            Fracture fracture = it.next();
            // Expired fractures are removed even when they are out of view.
            if (renderTick - fracture.startTick() > fracture.durationTicks()) {
                it.remove();
            }
        }
        if (FRACTURES.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        // Takes a buffer from the shared buffer source. It is flushed below only if something was
        // drawn.
        VertexConsumer buffer = bufferSource.m_6299_(CRACK_RENDER_TYPE);
        boolean renderedAny = false;

        for (Fracture fracture : FRACTURES) {
            if (fracture.center().m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) continue;
            float age = renderTick - fracture.startTick();
            // Cracks run outward while opening: a piece appears once the opening passes its start.
            float open = Mth.m_14036_(age / OPEN_TICKS, 0.0F, 1.0F);
            float fade = Mth.m_14036_((fracture.durationTicks() - age) / FADE_TICKS, 0.0F, 1.0F);
            float alpha = fracture.darkness() * fade;
            // Nearly invisible fractures are skipped.
            if (alpha <= 0.01F) continue;
            // Camera-relative pose at the fracture centre keeps vertex floats small.
            Vec3 origin = fracture.center();
            poseStack.m_85836_();
            poseStack.m_85837_(origin.f_82479_ - cameraPos.f_82479_, origin.f_82480_ - cameraPos.f_82480_,
                    origin.f_82481_ - cameraPos.f_82481_);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            for (Segment segment : fracture.segments()) {
                // Pieces the opening has not reached yet are not drawn.
                if (segment.startFraction() > open) continue;
                // Soft wide edge first, then the dark core on top.
                emitSegment(matrix, buffer, origin, segment, segment.width() * 2.2F, 0.10F, 0.08F, 0.07F, alpha * 0.3F);
                emitSegment(matrix, buffer, origin, segment, segment.width(), 0.03F, 0.025F, 0.02F, alpha);
                renderedAny = true;
            }
            poseStack.m_85849_();
        }

        if (renderedAny) {
            // Flushes now so the cracks are drawn within this stage.
            bufferSource.m_109912_(CRACK_RENDER_TYPE);
        }
    }

    /**
     * One flat quad along the segment, wound to face up.
     */
    private static void emitSegment(Matrix4f matrix, VertexConsumer buffer, Vec3 origin, Segment s, float width,
                                    float r, float g, float b, float a) {
        double dx = s.x2() - s.x1();
        double dz = s.z2() - s.z1();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A piece with almost no horizontal length has no usable direction, so it is skipped.
        if (len < 1.0e-4) return;
        // Horizontal normal scaled to half the width, so the quad is centred on the piece.
        double nx = -dz / len * width * 0.5;
        double nz = dx / len * width * 0.5;

        double[][] corners = {
                {s.x1() + nx, s.y1(), s.z1() + nz},
                {s.x1() - nx, s.y1(), s.z1() - nz},
                {s.x2() - nx, s.y2(), s.z2() - nz},
                {s.x2() + nx, s.y2(), s.z2() + nz}
        };
        // An up-facing quad turns clockwise seen from above (vanilla's top-face order); flip if not.
        double cross = (corners[1][0] - corners[0][0]) * (corners[2][2] - corners[1][2])
                - (corners[1][2] - corners[0][2]) * (corners[2][0] - corners[1][0]);
        if (cross > 0) {
            double[] swap = corners[1];
            corners[1] = corners[3];
            corners[3] = swap;
        }
        // All UVs sample the same white texture, so they do not affect the colour.
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            buffer.m_252986_(matrix, (float) (corners[i][0] - origin.f_82479_), (float) (corners[i][1] - origin.f_82480_),
                            (float) (corners[i][2] - origin.f_82481_))
                    .m_85950_(r, g, b, a)
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(FULL_BRIGHT)
                    .m_5601_(0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }
    }
}
