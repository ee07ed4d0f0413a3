/*
 * Replaces the origin that `EnergyBeam.getOriginPosition` computed, in two cases, and leaves every
 * other beam unchanged. A right-arm 10k hand beam is matched by anchor, a tag or Maltruant part, a
 * power and six offset components. For such a beam the origin is swapped for a fresh cached value
 * when one exists. Otherwise, a matching chest beam on the local first-person player gets a
 * camera-relative origin. The matching relies only on the shadowed `anchor` and `offset` and on
 * the player's tags, powers and leg equipment.
 */
package chrono.mixin.client.compat.palladium;

import chrono.client.render.Chronosapien10kBeamOriginCache;
import chrono.compat.PalladiumIntegration;
import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.client.energybeam.EnergyBeam;
import net.threetag.palladium.entity.BodyPart;
import net.threetag.palladium.util.PerspectiveValue;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the origin of Chronosapien beams.
 *
 * <p>Right-arm 10k beams use the cached origin from
 * {@link Chronosapien10kBeamOriginCache} when a fresh one is available.</p>
 *
 * <p>Chest-anchored beams, in first person only, start at
 * {@code camera.position() - camera.up() * CHRONO$FP_CHEST_CAMERA_DOWN
 * + camera.forward() * CHRONO$FP_CHEST_CAMERA_FORWARD}. Beams are matched by
 * anchor, power and their configured offsets (tolerance-checked), so other
 * beams are left alone.</p>
 */
@Pseudo
@Mixin(value = EnergyBeam.class, remap = false)
public abstract class EnergyBeamOriginMixin {

    /**
     * Having either tag, or matching leg equipment, opens the 10k hand-beam check.
     */
    @Unique private static final String CLOCKWORK_10K_TAG = "Clockwork_10k";
    @Unique private static final String MALTRUANT_PART_I_TAG = "Clockwork_MaltruantPart1Equipped";
    /**
     * A chest beam must have a first-person z of -0.625 and an x near 0. Its y is not checked.
     */
    @Unique private static final float EXPECTED_FIRST_PERSON_Z = -0.625f;
    /**
     * The tolerance absorbs float rounding: -0.62505 matches -0.625, since the gap is 0.00005,
     * which is at most 0.0001.
     */
    @Unique private static final float OFFSET_TOLERANCE = 0.0001f;

    /**
     * These are distances along the camera's axes. With the camera level, up is (0,1,0) and
     * forward is (0,0,1), so the origin is the camera plus (0,-1.3,1.2).
     */
    @Unique private static final double CHRONO$FP_CHEST_CAMERA_DOWN = 1.3d;
    @Unique private static final double CHRONO$FP_CHEST_CAMERA_FORWARD = 1.2d;
    /**
     * These are the first-person offsets that a 10k hand beam must have.
     */
    @Unique private static final float HAND_BEAM_FP_X = 0.0f;
    @Unique private static final float HAND_BEAM_FP_Y = 1.0f;
    @Unique private static final float HAND_BEAM_FP_Z = -0.25f;

    /**
     * These are the third-person offsets in sixteenths: -0.4375, 0.3125 and 0.0625.
     */
    @Unique private static final float HAND_BEAM_TP_X = -7.0f / 16.0f;
    @Unique private static final float HAND_BEAM_TP_Y = 5.0f / 16.0f;
    @Unique private static final float HAND_BEAM_TP_Z = 1.0f / 16.0f;

    /**
     * The beam's own anchor and per-perspective offset are only read here, to recognise which
     * beams to adjust.
     */
    @Shadow @Final private BodyPart anchor;
    @Shadow @Final private PerspectiveValue<Vector3f> offset;

    // ──────────────────────────────────────────────────────────────────────
    // Origin override
    // ──────────────────────────────────────────────────────────────────────

    @Inject(method = "getOriginPosition", at = @At("RETURN"), cancellable = true)
    private void chrono$lowerChronosapienChestBeams(AbstractClientPlayer player, float partialTicks,
                                                    CallbackInfoReturnable<Vec3> cir) {
        // The hand-beam branch always returns. Without a fresh cached origin, Palladium's value
        // stays, and the chest logic is never applied to right-arm beams.
        if (chrono$isChronosapien10kHandBeam(player)) {
            Vec3 cached = Chronosapien10kBeamOriginCache.getFresh(player);
            if (cached != null) {
                cir.setReturnValue(cached);
            }
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Other players' beams and third-person views keep Palladium's origin. These cheap checks
        // run before the power lookups.
        if (mc.f_91074_ != player || mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }
        if (!chrono$isChronosapienChestBeam(player)) {
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();
        Vector3f upF = camera.m_253028_();
        Vector3f fwdF = camera.m_253058_();

        // Each component is -up·1.3 + forward·1.2, so the origin follows the camera's pitch and
        // yaw.
        double dx = -upF.x() * CHRONO$FP_CHEST_CAMERA_DOWN + fwdF.x() * CHRONO$FP_CHEST_CAMERA_FORWARD;
        double dy = -upF.y() * CHRONO$FP_CHEST_CAMERA_DOWN + fwdF.y() * CHRONO$FP_CHEST_CAMERA_FORWARD;
        double dz = -upF.z() * CHRONO$FP_CHEST_CAMERA_DOWN + fwdF.z() * CHRONO$FP_CHEST_CAMERA_FORWARD;

        cir.setReturnValue(new Vec3(
                camPos.f_82479_ + dx,
                camPos.f_82480_ + dy,
                camPos.f_82481_ + dz));
    }

    // ──────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────

    @Unique
    private boolean chrono$isChronosapienChestBeam(AbstractClientPlayer player) {
        // The checks run from cheapest to dearest: anchor, then power, then offset.
        if (anchor != BodyPart.CHEST) return false;
        if (!(PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade"))) {
            return false;
        }
        Vector3f fp = offset.firstPerson();
        return fp != null
                && Math.abs(fp.x()) <= OFFSET_TOLERANCE
                && Math.abs(fp.z() - EXPECTED_FIRST_PERSON_Z) <= OFFSET_TOLERANCE;
    }

    @Unique
    private boolean chrono$isChronosapien10kHandBeam(AbstractClientPlayer player) {
        if (anchor != BodyPart.RIGHT_ARM) return false;
        if (!(player.m_19880_().contains(CLOCKWORK_10K_TAG)
                || chrono$hasMaltruantPartI(player))) return false;
        if (!(PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade"))) {
            return false;
        }

        Vector3f fp = offset.firstPerson();
        Vector3f tp = offset.thirdPerson();
        return fp != null && tp != null
                && Math.abs(fp.x() - HAND_BEAM_FP_X) <= OFFSET_TOLERANCE
                && Math.abs(fp.y() - HAND_BEAM_FP_Y) <= OFFSET_TOLERANCE
                && Math.abs(fp.z() - HAND_BEAM_FP_Z) <= OFFSET_TOLERANCE
                && Math.abs(tp.x() - HAND_BEAM_TP_X) <= OFFSET_TOLERANCE
                && Math.abs(tp.y() - HAND_BEAM_TP_Y) <= OFFSET_TOLERANCE
                && Math.abs(tp.z() - HAND_BEAM_TP_Z) <= OFFSET_TOLERANCE;
    }

    @Unique
    private static boolean chrono$hasMaltruantPartI(AbstractClientPlayer player) {
        // The tag is checked first, and the leg slot is checked through
        // `ChronosapienEquipmentRules` only when the tag is absent.
        return player.m_19880_().contains(MALTRUANT_PART_I_TAG)
                || ChronosapienEquipmentRules.isMaltruantPartI(player.m_6844_(EquipmentSlot.LEGS));
    }

}
