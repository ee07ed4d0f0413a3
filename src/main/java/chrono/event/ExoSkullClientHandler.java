/*
 * Client-side visual effects for an exo-skull charge and its ground slams, plus helpers to stop
 * the charge sound and to burst fragments off a struck block. spawnGroundCollapseParticles picks a
 * particle pattern from the collapse effect type and then always adds the ground fracture overlay.
 * Every pattern is built from the same two helpers: resolveForward turns the charge vector into a
 * flat unit direction, and resolveSurfaceSample finds the block under each sampled column. That
 * block supplies the debris texture and the height of the particles. All randomness comes from the
 * level's f_46441_ source, and the class keeps no state, so calls can come in any order.
 */
package chrono.event;

import chrono.entity.render.ExoSkullGroundFractureRenderer;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.particle.ParticleRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ExoSkullClientHandler {

    /**
     * Stop the charging sound, matching it by its location within the NEUTRAL sound source.
     */
    public static void stopChargeSound(SoundEvent sound) {
        // Matches only in the NEUTRAL source, so the same sound playing under another source is
        // not stopped by this call.
        Minecraft.m_91087_().m_91106_().m_120386_(sound.m_11660_(),
                SoundSource.NEUTRAL);
    }

    /**
     * Spawn the ground collapse particles for the given effect type, then the ground fracture overlay.
     */
    public static void spawnGroundCollapseParticles(Level level, BlockPos centerPos, Vec3 chargeDirection,
            ExoSkullCollapsePacket.CollapseEffectType effectType) {
        // Particles are built against a ClientLevel. For any other Level the method returns before
        // spawning either particles or the fracture overlay.
        if (!(level instanceof ClientLevel clientLevel)) {
            return;
        }

        // Four types share the crater pattern and TIME_BEAST_SLAM gets its own smaller debris
        // ring. Every remaining type falls through to the forward charge bursts, where the type's
        // heavy() flag picks the larger settings.
        if (effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER
                || effectType == ExoSkullCollapsePacket.CollapseEffectType.VISUAL_OVERLAY
                || effectType == ExoSkullCollapsePacket.CollapseEffectType.MELEE_GROUND_SLAM
                || effectType == ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM) { // CS Slam uses same particles
            spawnImpactCraterParticles(clientLevel, centerPos, chargeDirection);
        } else if (effectType == ExoSkullCollapsePacket.CollapseEffectType.TIME_BEAST_SLAM) {
            spawnTimeBeastGroundSlamParticles(clientLevel, centerPos, chargeDirection);
        } else {
            spawnChargeCollapseBursts(clientLevel, centerPos, chargeDirection, effectType.heavy());
        }
        // Runs after whichever particle branch was taken, so every effect type on a client level
        // also gets the overlay, with the same center and direction.
        ExoSkullGroundFractureRenderer.spawn(clientLevel, centerPos, chargeDirection, effectType);
    }

    /**
     * Throws debris and smoke ahead of the charge from a small grid of sample points in front of
     * the center, stopping as soon as maxBursts bursts have been spawned.
     */
    private static void spawnChargeCollapseBursts(ClientLevel clientLevel, BlockPos centerPos, Vec3 chargeDirection,
            boolean heavyImpact) {
        double maxFractureRadius = 3.0;
        Minecraft minecraft = Minecraft.m_91087_();
        // forward points against chargeDirection (see resolveForward), and side is forward turned
        // a quarter turn on the horizontal plane: forward (-0.6, 0, -0.8) gives side (0.8, 0,
        // -0.6). Both have y 0 and length 1, so offsets along them stay flat.
        Vec3 forward = resolveForward(chargeDirection);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 center = Vec3.m_82512_(centerPos);

        // Heavy impacts walk three steps and allow four bursts, light ones two steps and two
        // bursts. Since lanes run -1, 0, 1 within a step, a light impact can reach its cap before
        // the second step.
        int forwardSteps = heavyImpact ? 3 : 2;
        int baseLateralRadius = 1;
        int maxLateralRadius = 1;
        int maxBursts = heavyImpact ? 4 : 2;
        int spawnedBursts = 0;

        double stepSpacing = 0.72;
        for (int step = 0; step < forwardSteps; step++) {
            // Steps sit 0.35, 1.07 and 1.79 blocks ahead. Base and max radius are both 1, so
            // lateralRadius is min(1, 1 + step / 2) = 1 for every step, giving three lanes 0.66
            // apart.
            double stepDistance = 0.35 + (step * stepSpacing);
            int lateralRadius = Math.min(maxLateralRadius, baseLateralRadius + (step / 2));
            double lateralSpacing = 0.66;

            for (int lane = -lateralRadius; lane <= lateralRadius; lane++) {
                Vec3 sample = center
                        .m_82549_(forward.m_82490_(stepDistance))
                        .m_82549_(side.m_82490_(lane * lateralSpacing));

                // With these spacings the farthest sample, step 2 on an outer lane, lies about
                // sqrt(1.79² + 0.66²) ≈ 1.91 from the center.
                if (sample.m_82554_(center) > maxFractureRadius) {
                    continue;
                }

                // A column over a gap deeper than one block, or over an invisible block, gives
                // null. It spawns nothing and does not count toward maxBursts.
                SurfaceSample surface = resolveSurfaceSample(clientLevel, centerPos, sample);
                if (surface == null) {
                    continue;
                }

                // The center lane gets chance 1.0, so the roll does not skip it. Side lanes pass
                // 70% of the time when heavy and 48% when light, and skipped lanes do not use up
                // the cap.
                float burstChance = lane == 0 ? 1.0F : (heavyImpact ? 0.70F : 0.48F);
                if (clientLevel.f_46441_.m_188501_() > burstChance) {
                    continue;
                }

                int particleCount = heavyImpact ? 8 : 6;
                // laneBias of 0.03 per lane pushes lane -1 debris to one side and lane 1 debris to
                // the other. Lane 0 gets none.
                double laneBias = lane * 0.03;

                double stepBoost = step * 0.025;
                // Debris centers on the surface block's middle, moved 0.18 along forward and 0.02
                // up.
                Vec3 splashCenter = Vec3.m_82512_(surface.blockPos())
                        .m_82549_(forward.m_82490_(0.18))
                        .m_82520_(0.0, 0.02, 0.0); // Keep debris biased toward charge direction
                for (int i = 0; i < particleCount; i++) {
                    // Each fragment is offset up to ±0.41 across and 0 to 0.42 forward from the
                    // splash center. It starts just above the top of the surface block, at y +
                    // 1.01 to 1.04.
                    double sideOffset = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.82;
                    double backOffset = clientLevel.f_46441_.m_188500_() * 0.42;
                    double x = splashCenter.f_82479_ + forward.f_82479_ * backOffset + side.f_82479_ * sideOffset;
                    double y = surface.blockPos().m_123342_() + 1.01 + (clientLevel.f_46441_.m_188500_() * 0.03);
                    double z = splashCenter.f_82481_ + forward.f_82481_ * backOffset + side.f_82481_ * sideOffset;

                    // Forward weight 0.72 to 0.96 plus a sideways term from the fragment's own
                    // offset and the lane bias, so fragments fan out from their lane. A near-zero
                    // vector falls back to forward instead of being normalised.
                    Vec3 splashDir = forward.m_82490_(0.72 + clientLevel.f_46441_.m_188500_() * 0.24)
                            .m_82549_(side.m_82490_(sideOffset * 2.3 + laneBias * 1.15));
                    if (splashDir.m_82556_() < 0.0001) {
                        splashDir = forward;
                    } else {
                        splashDir = splashDir.m_82541_();
                    }

                    // Built directly with zero starting speed so that its velocity and lifetime
                    // can be set before it is handed to the client's particle engine field.
                    Particle terrainParticle = new TerrainParticle(
                            clientLevel,
                            x,
                            y,
                            z,
                            0.0,
                            0.0,
                            0.0,
                            surface.state(),
                            surface.blockPos());
                    // Horizontal speed is 0.20 to 0.30 plus 0.025 per step, and lift is 0.24 to
                    // 0.36, so debris from later steps flies slightly faster.
                    Vec3 motion = splashDir
                            .m_82490_(0.20 + clientLevel.f_46441_.m_188500_() * 0.10 + stepBoost)
                            .m_82520_(0.0, 0.24 + clientLevel.f_46441_.m_188500_() * 0.12, 0.0); // Lower-front ballistic burst
                    terrainParticle.m_172260_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
                    // Lifetime is 16 to 25 plus the step index.
                    terrainParticle.m_107257_(16 + clientLevel.f_46441_.m_188503_(10) + step);
                    minecraft.f_91061_.m_107344_(terrainParticle);
                }

                int smokeCount = heavyImpact ? 3 : 2; // Mostly horizontal drift with tiny lift
                for (int i = 0; i < smokeCount; i++) {
                    // Smoke starts 0.18 to 0.64 ahead of the block center, up to ±0.36 across, and
                    // about half a block above the debris, at y + 1.50 to 1.58.
                    double smokeAcross = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.72;
                    double smokeForward = 0.18 + clientLevel.f_46441_.m_188500_() * 0.46;
                    double smokeX = surface.blockPos().m_123341_() + 0.5 + forward.f_82479_ * smokeForward
                            + side.f_82479_ * smokeAcross;
                    double smokeY = surface.blockPos().m_123342_() + 1.50 + (clientLevel.f_46441_.m_188500_() * 0.08);
                    double smokeZ = surface.blockPos().m_123343_() + 0.5 + forward.f_82481_ * smokeForward
                            + side.f_82481_ * smokeAcross;
                    // Drift is kept tiny: 0.006 to 0.016 forward plus a share of stepBoost, a
                    // sideways part from laneBias plus noise, and a lift of 0.014 to 0.024.
                    Vec3 smokeMotion = forward.m_82490_(0.006 + clientLevel.f_46441_.m_188500_() * 0.01 + stepBoost * 0.18)
                            .m_82549_(side.m_82490_(laneBias * 0.12 + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.035))
                            .m_82520_(0.0, 0.014 + clientLevel.f_46441_.m_188500_() * 0.010, 0.0);
                    clientLevel.m_7106_(
                            ParticleRegistry.EXO_SKULL_CHARGE_SMOKE.get(),
                            smokeX,
                            smokeY,
                            smokeZ,
                            smokeMotion.f_82479_,
                            smokeMotion.f_82480_,
                            smokeMotion.f_82481_);
                }

                // Only lanes that found a surface and passed the roll are counted. Returning here
                // skips every remaining lane and step.
                spawnedBursts++;
                if (spawnedBursts >= maxBursts) {
                    return;
                }
            }
        }
    }

    /**
     * Radial crater debris over a disc of radius 4.6 around the center, denser toward the middle,
     * followed by the landing plume at the center.
     */
    private static void spawnImpactCraterParticles(ClientLevel clientLevel, BlockPos centerPos, Vec3 chargeDirection) {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 forward = resolveForward(chargeDirection);
        Vec3 center = Vec3.m_82512_(centerPos);
        double craterRadius = 4.6;
        int blockRadius = 5; // Explicitly sample wider than the radius to avoid empty edges

        // The grid covers 11 by 11 columns, and only those within 4.6 horizontally survive: (4, 2)
        // at 4.47 is kept, while (4, 3) at 5.0 is dropped.
        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                Vec3 sample = center.m_82520_(dx, 0.0, dz);
                double radialDistance = sample.m_82546_(center).m_165924_();
                if (radialDistance > craterRadius) {
                    continue;
                }

                SurfaceSample surface = resolveSurfaceSample(clientLevel, centerPos, sample);
                if (surface == null) {
                    continue;
                }

                // craterFactor is 1 at the center and 0 at the rim. The keep threshold 0.42 + 0.48
                // × factor is therefore 0.90 at the center and 0.42 at the rim; for dx = 3, dz = 0
                // the factor is 0.348 and the threshold about 0.59.
                double craterFactor = 1.0 - Math.min(radialDistance / craterRadius, 1.0);
                if (clientLevel.f_46441_.m_188500_() > 0.42 + (craterFactor * 0.48)) {
                    continue;
                }

                // Flat unit vector from the center to this column. The center column has zero
                // length and falls back to forward, so side is always defined.
                Vec3 outward = Vec3.m_82512_(surface.blockPos()).m_82546_(center);
                if (outward.m_82556_() < 0.0001) {
                    outward = forward;
                } else {
                    outward = new Vec3(outward.f_82479_, 0.0, outward.f_82481_).m_82541_();
                }
                Vec3 side = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);

                // Count is 2, plus 0 or 1, plus round(4 × factor). The center gets 6 or 7
                // fragments, factor 0.348 gets 3 or 4, and the rim gets 2 or 3.
                int particleCount = 2 + clientLevel.f_46441_.m_188503_(2) + (int) Math.round(craterFactor * 4.0);
                Vec3 splashCenter = Vec3.m_82512_(surface.blockPos()).m_82520_(0.0, 0.03, 0.0); // Push crater debris upward from impact
                for (int i = 0; i < particleCount; i++) {
                    // Spread across widens toward the rim, ±0.21 at the center up to ±0.42 at the
                    // edge, while the outward reach grows toward the center, up to 0.52 instead of
                    // 0.14.
                    double around = (clientLevel.f_46441_.m_188500_() - 0.5) * (0.42 + ((1.0 - craterFactor) * 0.42));
                    double away = clientLevel.f_46441_.m_188500_() * (0.14 + craterFactor * 0.38);
                    double x = splashCenter.f_82479_ + outward.f_82479_ * away + side.f_82479_ * around;
                    double y = surface.blockPos().m_123342_() + 1.02 + (clientLevel.f_46441_.m_188500_() * 0.04);
                    double z = splashCenter.f_82481_ + outward.f_82481_ * away + side.f_82481_ * around;

                    // Outward weight is 0.50 to 0.96, plus a sideways share of 1.7 × around, so
                    // fragments on one side of the column lean that way. A zero-length result
                    // falls back to outward.
                    Vec3 splashDir = outward.m_82490_(0.50 + clientLevel.f_46441_.m_188500_() * 0.24 + craterFactor * 0.22)
                            .m_82549_(side.m_82490_(around * 1.7));
                    if (splashDir.m_82556_() < 0.0001) {
                        splashDir = outward;
                    } else {
                        splashDir = splashDir.m_82541_();
                    }

                    Particle terrainParticle = new TerrainParticle(
                            clientLevel,
                            x,
                            y,
                            z,
                            0.0,
                            0.0,
                            0.0,
                            surface.state(),
                            surface.blockPos());
                    // Both speeds rise with the factor: horizontal 0.14 to 0.31 and vertical 0.15
                    // to 0.31. Lifetime is 18 to 29.
                    Vec3 motion = splashDir
                            .m_82490_(0.14 + clientLevel.f_46441_.m_188500_() * 0.08 + craterFactor * 0.09)
                            .m_82520_(0.0, 0.15 + clientLevel.f_46441_.m_188500_() * 0.11 + craterFactor * 0.05, 0.0);
                    terrainParticle.m_172260_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
                    terrainParticle.m_107257_(18 + clientLevel.f_46441_.m_188503_(12));
                    minecraft.f_91061_.m_107344_(terrainParticle);
                }

                // Columns closer than about 3.45 blocks (factor above 0.25) get one or two smoke
                // particles, all others exactly one.
                int smokeCount = craterFactor > 0.25 ? 1 + clientLevel.f_46441_.m_188503_(2) : 1;
                for (int i = 0; i < smokeCount; i++) {
                    double smokeAcross = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.88;
                    double smokeAway = clientLevel.f_46441_.m_188500_() * (0.18 + craterFactor * 0.30);
                    double smokeX = surface.blockPos().m_123341_() + 0.5 + outward.f_82479_ * smokeAway
                            + side.f_82479_ * smokeAcross;
                    // Smoke starts at y + 1.48 to 1.58 and drifts slowly outward with a small
                    // upward push.
                    double smokeY = surface.blockPos().m_123342_() + 1.48 + (clientLevel.f_46441_.m_188500_() * 0.10);
                    double smokeZ = surface.blockPos().m_123343_() + 0.5 + outward.f_82481_ * smokeAway
                            + side.f_82481_ * smokeAcross;
                    Vec3 smokeMotion = outward
                            .m_82490_(0.006 + clientLevel.f_46441_.m_188500_() * 0.012 + craterFactor * 0.010)
                            .m_82549_(side.m_82490_((clientLevel.f_46441_.m_188500_() - 0.5) * 0.045))
                            .m_82520_(0.0, 0.018 + clientLevel.f_46441_.m_188500_() * 0.012, 0.0);
                    clientLevel.m_7106_(
                            ParticleRegistry.EXO_SKULL_CHARGE_SMOKE.get(),
                            smokeX,
                            smokeY,
                            smokeZ,
                            smokeMotion.f_82479_,
                            smokeMotion.f_82480_,
                            smokeMotion.f_82481_);
                }
            }
        }
        // Added after every column's debris. The plume resolves the center surface on its own to
        // find its base height.
        spawnImpactLandingPlume(clientLevel, centerPos, center);
    }

    /**
     * Melee ground slam: debris and light smoke around the center, then a small dust puff and a flash.
     */
    private static void spawnMeleeGroundSlamParticles(ClientLevel clientLevel, BlockPos centerPos,
            Vec3 chargeDirection) {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 forward = resolveForward(chargeDirection);
        Vec3 center = Vec3.m_82512_(centerPos);
        double radius = 2.5;
        int blockRadius = 3; // Wider sampling than radius to avoid square empty edges

        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                Vec3 sample = center.m_82520_(dx, 0.0, dz);
                double dist = sample.m_82546_(center).m_165924_();
                if (dist > radius) {
                    continue;
                }
                SurfaceSample surface = resolveSurfaceSample(clientLevel, centerPos, sample);
                if (surface == null) {
                    continue;
                }
                double factor = 1.0 - Math.min(dist / radius, 1.0);
                if (clientLevel.f_46441_.m_188500_() > 0.35 + factor * 0.45) {
                    continue;
                }
                Vec3 outward = Vec3.m_82512_(surface.blockPos()).m_82546_(center);
                outward = outward.m_82556_() < 1.0e-4 ? forward
                        : new Vec3(outward.f_82479_, 0, outward.f_82481_).m_82541_();
                Vec3 side = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);
                int n = 1 + (factor > 0.5 ? clientLevel.f_46441_.m_188503_(2) : 0);
                Vec3 splashCenter = Vec3.m_82512_(surface.blockPos()).m_82520_(0.0, 0.03, 0.0);
                for (int i = 0; i < n; i++) {
                    double x = splashCenter.f_82479_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                    double y = surface.blockPos().m_123342_() + 1.02 + clientLevel.f_46441_.m_188500_() * 0.04;
                    double z = splashCenter.f_82481_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                    Particle tp = new TerrainParticle(clientLevel, x, y, z, 0, 0, 0,
                            surface.state(), surface.blockPos());
                    Vec3 m = outward.m_82490_(0.12 + clientLevel.f_46441_.m_188500_() * 0.1)
                            .m_82520_(0, 0.14 + clientLevel.f_46441_.m_188500_() * 0.08, 0)
                            .m_82549_(side.m_82490_((clientLevel.f_46441_.m_188500_() - 0.5) * 0.08));
                    tp.m_172260_(m.f_82479_, m.f_82480_, m.f_82481_);
                    tp.m_107257_(12 + clientLevel.f_46441_.m_188503_(8));
                    minecraft.f_91061_.m_107344_(tp);
                }
                if (factor > 0.35 && clientLevel.f_46441_.m_188501_() < 0.45f) {
                    double sx = surface.blockPos().m_123341_() + 0.5 + outward.f_82479_ * 0.15;
                    double sy = surface.blockPos().m_123342_() + 1.42 + clientLevel.f_46441_.m_188500_() * 0.08;
                    double sz = surface.blockPos().m_123343_() + 0.5 + outward.f_82481_ * 0.15;
                    clientLevel.m_7106_(ParticleTypes.f_123777_, sx, sy, sz, outward.f_82479_ * 0.008, 0.016,
                            outward.f_82481_ * 0.008);
                }
            }
        }
        SurfaceSample centerSurface = resolveSurfaceSample(clientLevel, centerPos, center);
        double baseY = centerSurface != null ? centerSurface.blockPos().m_123342_() + 1.04 : centerPos.m_123342_() + 1.04;
        for (int i = 0; i < 2; i++) {
            double r = clientLevel.f_46441_.m_188500_() * 0.5;
            double a = clientLevel.f_46441_.m_188500_() * Math.PI * 2.0;
            clientLevel.m_7106_(ParticleTypes.f_123755_, center.f_82479_ + Math.cos(a) * r,
                    baseY + clientLevel.f_46441_.m_188500_() * 0.1, center.f_82481_ + Math.sin(a) * r,
                    (clientLevel.f_46441_.m_188500_() - 0.5) * 0.03, 0.045,
                    (clientLevel.f_46441_.m_188500_() - 0.5) * 0.03);
        }
        clientLevel.m_7106_(ParticleTypes.f_123813_, center.f_82479_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.3,
                baseY + clientLevel.f_46441_.m_188500_() * 0.06,
                center.f_82481_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.3, 0, 0, 0);
    }

    /**
     * Time Beast ground slam: debris around the center and a single flash.
     */
    private static void spawnTimeBeastGroundSlamParticles(ClientLevel clientLevel, BlockPos centerPos,
            Vec3 chargeDirection) {
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 forward = resolveForward(chargeDirection);
        Vec3 center = Vec3.m_82512_(centerPos);
        double radius = 2.5;
        int blockRadius = 3;

        // The grid covers 7 by 7 columns cut to radius 2.5: (2, 1) at 2.24 is kept, while (2, 2)
        // at 2.83 is dropped.
        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                Vec3 sample = center.m_82520_(dx, 0.0, dz);
                double dist = sample.m_82546_(center).m_165924_();
                if (dist > radius) {
                    continue;
                }
                SurfaceSample surface = resolveSurfaceSample(clientLevel, centerPos, sample);
                if (surface == null) {
                    continue;
                }
                // The threshold runs from 0.80 at the center down to 0.35 at the rim, so debris
                // thins outward.
                double factor = 1.0 - Math.min(dist / radius, 1.0);
                if (clientLevel.f_46441_.m_188500_() > 0.35 + factor * 0.45) {
                    continue;
                }
                Vec3 outward = Vec3.m_82512_(surface.blockPos()).m_82546_(center);
                outward = outward.m_82556_() < 1.0e-4 ? forward
                        : new Vec3(outward.f_82479_, 0, outward.f_82481_).m_82541_();
                Vec3 side = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);
                // A second fragment is possible only where factor exceeds 0.5, meaning distance
                // below 1.25. That holds for the center and its four direct neighbours (factor
                // 0.6), while diagonal neighbours at 1.41 (factor 0.43) get exactly one.
                int n = 1 + (factor > 0.5 ? clientLevel.f_46441_.m_188503_(2) : 0);
                Vec3 splashCenter = Vec3.m_82512_(surface.blockPos()).m_82520_(0.0, 0.03, 0.0);
                for (int i = 0; i < n; i++) {
                    // Position is scattered ±0.2 around the block center regardless of direction.
                    // outward only shapes the motion.
                    double x = splashCenter.f_82479_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                    double y = surface.blockPos().m_123342_() + 1.02 + clientLevel.f_46441_.m_188500_() * 0.04;
                    double z = splashCenter.f_82481_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                    Particle tp = new TerrainParticle(clientLevel, x, y, z, 0, 0, 0,
                            surface.state(), surface.blockPos());
                    // Outward speed is 0.12 to 0.22, lift 0.14 to 0.22, with ±0.04 sideways
                    // jitter. Lifetime is 12 to 19.
                    Vec3 m = outward.m_82490_(0.12 + clientLevel.f_46441_.m_188500_() * 0.1)
                            .m_82520_(0, 0.14 + clientLevel.f_46441_.m_188500_() * 0.08, 0)
                            .m_82549_(side.m_82490_((clientLevel.f_46441_.m_188500_() - 0.5) * 0.08));
                    tp.m_172260_(m.f_82479_, m.f_82480_, m.f_82481_);
                    tp.m_107257_(12 + clientLevel.f_46441_.m_188503_(8));
                    minecraft.f_91061_.m_107344_(tp);
                }
            }
        }
        // Uses the center surface's top when there is one, otherwise centerPos's own height, and
        // places a single flash within ±0.15 of the center.
        SurfaceSample centerSurface = resolveSurfaceSample(clientLevel, centerPos, center);
        double baseY = centerSurface != null ? centerSurface.blockPos().m_123342_() + 1.04 : centerPos.m_123342_() + 1.04;
        clientLevel.m_7106_(ParticleTypes.f_123813_, center.f_82479_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.3,
                baseY + clientLevel.f_46441_.m_188500_() * 0.06,
                center.f_82481_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.3, 0, 0, 0);
    }

    /**
     * Dust, smoke and flashes stacked at the center, with their base 1.08 above the center
     * surface, or above centerPos when no surface is found.
     */
    private static void spawnImpactLandingPlume(ClientLevel clientLevel, BlockPos centerPos, Vec3 center) {
        SurfaceSample centerSurface = resolveSurfaceSample(clientLevel, centerPos, center);
        double baseY = centerSurface != null
                ? centerSurface.blockPos().m_123342_() + 1.08
                : centerPos.m_123342_() + 1.08;

        // Six dust particles within 0.85 of the center, rising at 0.055 to 0.09 with little
        // sideways drift.
        for (int i = 0; i < 6; i++) { // Heavy landing dust ring
            double radius = clientLevel.f_46441_.m_188500_() * 0.85;
            double angle = clientLevel.f_46441_.m_188500_() * Math.PI * 2.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = baseY + clientLevel.f_46441_.m_188500_() * 0.14;
            double dx = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.035;
            double dy = 0.055 + clientLevel.f_46441_.m_188500_() * 0.035;
            double dz = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.035;
            clientLevel.m_7106_(ParticleTypes.f_123755_, x, y, z, dx, dy, dz);
        }

        // Three smoke particles packed within 0.45, starting slightly higher and rising more
        // slowly than the dust.
        for (int i = 0; i < 3; i++) { // Inner smoke column
            double radius = clientLevel.f_46441_.m_188500_() * 0.45;
            double angle = clientLevel.f_46441_.m_188500_() * Math.PI * 2.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = baseY + 0.05 + clientLevel.f_46441_.m_188500_() * 0.12;
            double dx = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.018;
            double dy = 0.04 + clientLevel.f_46441_.m_188500_() * 0.022;
            double dz = (clientLevel.f_46441_.m_188500_() - 0.5) * 0.018;
            clientLevel.m_7106_(ParticleTypes.f_123777_, x, y, z, dx, dy, dz);
        }

        // One or two flashes within ±0.325 of the center, with no motion.
        int explosionCount = 1 + clientLevel.f_46441_.m_188503_(2);
        for (int i = 0; i < explosionCount; i++) { // Small impact flashes
            double x = center.f_82479_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.65;
            double y = baseY + 0.08 + clientLevel.f_46441_.m_188500_() * 0.10;
            double z = center.f_82481_ + (clientLevel.f_46441_.m_188500_() - 0.5) * 0.65;
            clientLevel.m_7106_(ParticleTypes.f_123813_, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    // Horizontal direction opposite to the given one; falls back to -Z when it has no horizontal part.
    private static Vec3 resolveForward(Vec3 direction) {
        // The y part is dropped and x and z are negated: (3, 5, 4) gives (-0.6, 0, -0.8) after
        // normalising. A purely vertical input such as (0, -1, 0) has no length left and returns
        // (0, 0, -1).
        Vec3 forward = new Vec3(-direction.f_82479_, 0.0, -direction.f_82481_);
        if (forward.m_82556_() < 0.0001) {
            return new Vec3(0.0, 0.0, -1.0);
        }
        return forward.m_82541_();
    }

    // Visible block at the sample column on the center's level, or one block below if that is air.
    private static SurfaceSample resolveSurfaceSample(ClientLevel level, BlockPos centerPos, Vec3 sample) {
        // Height comes from centerPos, not from the sample, so only the center's layer and the one
        // under it are checked. A column raised by one block returns that raised block itself.
        BlockPos blockPos = BlockPos.m_274561_(sample.f_82479_, centerPos.m_123342_(), sample.f_82481_);
        BlockState state = level.m_8055_(blockPos);
        if (state.m_60795_()) {
            blockPos = blockPos.m_7495_();
            state = level.m_8055_(blockPos);
        }
        // Gives null when the block below is also air, or when the block found has an INVISIBLE
        // render shape. Every caller skips such columns.
        if (state.m_60795_() || state.m_60799_() == RenderShape.INVISIBLE) {
            return null;
        }
        return new SurfaceSample(blockPos.m_7949_(), state);
    }

    /**
     * Keeps the chosen position and its state together, so debris texture and spawn height come
     * from the same block.
     */
    private record SurfaceSample(BlockPos blockPos, BlockState state) {
    }

    /**
     * Spawn block fragment particles and a break sound where the charge
     * bounces off a block.
     */
    public static void spawnBlockBounceParticles(Level level, BlockPos pos, BlockState state) {
        // Spawn block-break style particles at the impact point
        for (int i = 0; i < 4; i++) {
            // Four fragments within ±0.3 of the block center horizontally and 0.2 to 0.6 up, each
            // launched upward at 0.3 to 0.5 with ±0.05 drift.
            double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.6;
            double y = pos.m_123342_() + 0.2 + level.f_46441_.m_188500_() * 0.4;
            double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.6;
            double dx = (level.f_46441_.m_188500_() - 0.5) * 0.1;
            double dy = 0.3 + level.f_46441_.m_188500_() * 0.2;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 0.1;
            // The given state goes into the particle option, so the fragments show that block's
            // texture.
            level.m_7106_(
                    new BlockParticleOption(
                            ParticleTypes.f_123794_, state),
                    x, y, z, dx, dy, dz);
        }
        // Also play break sound
        if (level.f_46443_) {
            // Played at the block center only when the level's f_46443_ flag is set, with volume
            // 1.2 and pitch varied between 0.7 and 1.3.
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_11913_, SoundSource.BLOCKS,
                    1.2F, 0.7F + level.f_46441_.m_188501_() * 0.6F, false);
        }
    }
}
