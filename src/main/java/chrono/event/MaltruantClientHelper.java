/*
 * Client-only per-tick driver for a MaltruantEntity's audio and screen shake. tickClient prunes
 * finished sounds and keeps looping beam sounds and repeating hand-shot sounds in step with the
 * boss's attack windows, tracked per boss UUID. It then chooses a BGM track by health phase,
 * switching, fading or rescuing tracks as the player moves in and out of range.
 * VanillaMusicSuppressor stays active while boss music is audible, and the boss's shake ticks are
 * forwarded to CameraShakeHandler. The BGM fields are single static values shared by every boss
 * passed in, and cleanup() resets all of them and deactivates the suppressor.
 */
package chrono.event;

import chrono.entity.MaltruantEntity;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;
import chrono.sound.VanillaMusicSuppressor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MaltruantClientHelper {
    /**
     * currentBgm is the track being played. When it is replaced or stopped, it moves to
     * fadingOutBgms and stays there until the sound manager's m_120403_ check fails for it.
     */
    private static BossBgmSound currentBgm;
    private static final List<BossBgmSound> fadingOutBgms = new ArrayList<>();
    private static final Map<UUID, SkillSoundState> skillSounds = new HashMap<>();
    private static int lastMusicPhase = -1;
    /**
     * Start and keep distances give hysteresis. A player at 80 blocks will not start silent music
     * but keeps music that is already audible.
     */
    private static final double BGM_START_DISTANCE = 64.0;
    private static final double BGM_KEEP_DISTANCE = 96.0;
    /**
     * Music stops only after 40 consecutive out-of-range ticks. Any in-range tick resets the
     * count.
     */
    private static final int BGM_STOP_GRACE_TICKS = 40;
    private static int outOfRangeTicks = 0;

    public static void tickClient(MaltruantEntity boss) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        LocalPlayer player = Objects.requireNonNull(mc.f_91074_);

        // 1. Dọn dẹp các nhạc đang Fade Out đã dừng
        fadingOutBgms.removeIf(bgm -> !mc.m_91106_().m_120403_(bgm));

        cleanupFinishedSkillSounds(mc);
        handleSkillSounds(boss, mc);

        // 2. Logic phát nhạc (Dành riêng cho Boss này)
        double playerDist = player.m_20270_(boss);
        boolean bgmAudible = (currentBgm != null && mc.m_91106_().m_120403_(currentBgm))
                || !fadingOutBgms.isEmpty();
        boolean withinStart = playerDist < BGM_START_DISTANCE;
        boolean withinKeep = playerDist < BGM_KEEP_DISTANCE;
        boolean shouldPlay = boss.m_6084_() && (withinStart || (bgmAudible && withinKeep));

        if (shouldPlay) {
            outOfRangeTicks = 0;
            int phase = resolvePhaseFromHealth(boss);
            if (phase <= 0) {
                phase = 1;
            }

            // If nothing is current and the phase has not changed, the first same-phase track
            // still fading out is resumed instead of starting a new copy. This happens, for
            // example, after the grace period ran out and the player came back.
            if (currentBgm == null && lastMusicPhase == phase) {
                BossBgmSound rescuable = null;
                for (BossBgmSound bgm : fadingOutBgms) {
                    if (mc.m_91106_().m_120403_(bgm) && bgm.isFadingOut()) {
                        rescuable = bgm;
                        break;
                    }
                }
                if (rescuable != null) {
                    rescuable.cancelFadeOut();
                    currentBgm = rescuable;
                    fadingOutBgms.remove(rescuable);
                }
            }

            boolean currentAlive = currentBgm != null && mc.m_91106_().m_120403_(currentBgm);
            boolean fadingAlive = !fadingOutBgms.isEmpty();
            // A new track starts only when nothing is current or fading. If only a different-phase
            // track is fading, nothing starts until its fade ends. A phase change while a track
            // plays goes through playMusic, which fades the old one.
            if (!currentAlive && !fadingAlive) {
                playMusic(boss, phase);
            } else if (currentAlive && lastMusicPhase != phase) {
                playMusic(boss, phase);
            }
            VanillaMusicSuppressor.activate();
        } else {
            outOfRangeTicks++;
            if (outOfRangeTicks >= BGM_STOP_GRACE_TICKS) {
                stopMusic();
            } else if (currentBgm != null && mc.m_91106_().m_120403_(currentBgm)) {
                VanillaMusicSuppressor.activate();
            }
        }

        if (!fadingOutBgms.isEmpty()) {
            VanillaMusicSuppressor.activate();
        }

        // 3. Xử lý rung màn hình (Client Shake)
        handleCameraShake(boss, mc);
    }

    /**
     * Health is clamped to max before comparing. With max 300: health ≤ 100 gives phase 3, ≤ 200
     * gives phase 2, and anything higher gives phase 1.
     */
    private static int resolvePhaseFromHealth(MaltruantEntity boss) {
        float currentHealth = Math.min(boss.m_21223_(), boss.m_21233_());
        float maxHealth = boss.m_21233_();
        if (currentHealth <= maxHealth / 3.0f) {
            return 3;
        }
        if (currentHealth <= maxHealth * 2.0f / 3.0f) {
            return 2;
        }
        return 1;
    }

    private static void playMusic(MaltruantEntity boss, int phase) {
        Minecraft mc = Minecraft.m_91087_();

        // Same-phase calls return early, so calling this every tick does not restart the track.
        if (currentBgm != null && mc.m_91106_().m_120403_(currentBgm)) {
            if (lastMusicPhase == phase) return;
            currentBgm.fadeOut();
            fadingOutBgms.add(currentBgm);
            currentBgm = null;
        }

        mc.m_91397_().m_120186_();

        SoundEvent sound = switch (phase) {
            case 1 -> SoundsRegistry.MALTRUANT_BGM_P1.get();
            case 2 -> SoundsRegistry.MALTRUANT_BGM_P2.get();
            case 3 -> SoundsRegistry.MALTRUANT_BGM_P3.get();
            default -> SoundsRegistry.MALTRUANT_BGM_P1.get();
        };

        // If the registry yields no sound, currentBgm stays null and lastMusicPhase is unchanged,
        // so the next tick will try again.
        if (sound != null) {
            currentBgm = new BossBgmSound(sound, boss);
            mc.m_91106_().m_120367_(currentBgm);
            lastMusicPhase = phase;
        }
    }

    /**
     * Strength falls linearly to zero at 10 blocks, so a player 4 blocks away gets (10-4)*0.5 =
     * 3.0. The counter is decremented even when the player is too far, so the shake always drains.
     */
    private static void handleCameraShake(MaltruantEntity boss, Minecraft mc) {
        if (boss.getClientShakeTicks() > 0 && mc.f_91074_ != null) {
            double d = mc.f_91074_.m_20270_(boss);
            if (d < 10.0) {
                float strength = (float) ((10.0 - d) * 0.5);
                CameraShakeHandler.shake(boss.getClientShakeTicks(), strength);
            }
            boss.setClientShakeTicks(boss.getClientShakeTicks() - 1);
        }
    }

    private static void cleanupFinishedSkillSounds(Minecraft mc) {
        // An entry is discarded only once both sounds have stopped, no beam mode is active and no
        // hand shot is recorded in the current window.
        skillSounds.entrySet().removeIf(entry -> {
            SkillSoundState state = entry.getValue();
            if (state.beamSkillSound != null && !mc.m_91106_().m_120403_(state.beamSkillSound)) {
                state.beamSkillSound = null;
            }
            if (state.handShotSound != null && !mc.m_91106_().m_120403_(state.handShotSound)) {
                state.handShotSound = null;
            }
            return state.beamSkillSound == null
                    && state.handShotSound == null
                    && state.activeBeamSkill == BeamSkillMode.NONE
                    && state.lastHandShotElapsed == Integer.MIN_VALUE;
        });
    }

    private static void handleSkillSounds(MaltruantEntity boss, Minecraft mc) {
        // The state is created on demand, then dropped again if the boss is not alive, is
        // m_213877_, or is 96 or more blocks from the player.
        SkillSoundState state = skillSounds.computeIfAbsent(boss.m_20148_(), ignored -> new SkillSoundState());
        boolean shouldHandle = boss.m_6084_() && !boss.m_213877_()
                && mc.f_91074_ != null
                && mc.f_91074_.m_20270_(boss) < 96.0;

        if (!shouldHandle) {
            state.stopAll();
            skillSounds.remove(boss.m_20148_());
            return;
        }

        // Beam skill sounds follow the current beam firing window. Hand-shot sounds are handled
        // after that.
        BeamSkillMode desiredBeam = getDesiredBeamSkillMode(boss);
        // The sound restarts when the wanted mode changes, or when the looping sound was cleared
        // by cleanup while the same mode is still wanted.
        if (desiredBeam != state.activeBeamSkill
                || (state.beamSkillSound == null && desiredBeam != BeamSkillMode.NONE)) {
            state.stopBeamSkill();
            if (desiredBeam != BeamSkillMode.NONE) {
                state.beamSkillSound = createBeamSkillSound(boss, desiredBeam);
                state.activeBeamSkill = desiredBeam;
                mc.m_91106_().m_120367_(state.beamSkillSound);
            }
        }
        if (!isHandShotFiringWindow(boss)) {
            state.lastHandShotElapsed = Integer.MIN_VALUE;
            state.stopHandShot();
            return;
        }
        // Elapsed is counted from a total of 80. Shots sound at elapsed 14, 21, 28 and so on:
        // multiples of 7 from 10 up. lastHandShotElapsed stops the same value from firing twice
        // when the anim tick has not advanced between client ticks.
        int handShotElapsed = 80 - boss.getHandShotAnimTick();
        if (handShotElapsed < 10 || handShotElapsed % 7 != 0 || handShotElapsed == state.lastHandShotElapsed) {
            return;
        }
        state.lastHandShotElapsed = handShotElapsed;
        state.stopHandShot();
        state.handShotSound = new MaltruantSkillSound(
                SoundsRegistry.BEAM.get(),
                boss,
                false,
                1.18f,
                0.94f,
                MaltruantClientHelper::isHandShotFiringWindow
        );
        mc.m_91106_().m_120367_(state.handShotSound);
    }

    private static BeamSkillMode getDesiredBeamSkillMode(MaltruantEntity boss) {
        if (isShotBeamFiringWindow(boss)) {
            return BeamSkillMode.SHOT_BEAM;
        }
        if (isDoubleBeamFiringWindow(boss)) {
            return BeamSkillMode.DOUBLE_BEAM;
        }
        return BeamSkillMode.NONE;
    }

    private static MaltruantSkillSound createBeamSkillSound(MaltruantEntity boss, BeamSkillMode mode) {
        // The double beam uses BEAM, louder (1.55) and lower pitched (0.94). The shot beam uses
        // SHOT_BEAM at 1.35 and normal pitch.
        float volume = mode == BeamSkillMode.DOUBLE_BEAM ? 1.55f : 1.35f;
        float pitch = mode == BeamSkillMode.DOUBLE_BEAM ? 0.94f : 1.0f;
        SoundEvent sound = mode == BeamSkillMode.DOUBLE_BEAM
                ? SoundsRegistry.BEAM.get()
                : SoundsRegistry.SHOT_BEAM.get();
        Predicate<MaltruantEntity> keepPlaying = mode == BeamSkillMode.DOUBLE_BEAM
                ? MaltruantClientHelper::isDoubleBeamFiringWindow
                : MaltruantClientHelper::isShotBeamFiringWindow;

        return new MaltruantSkillSound(sound, boss, true, volume, pitch, keepPlaying);
    }

    private static boolean isHandShotFiringWindow(MaltruantEntity boss) {
        // Both the flag and the "hand_shot" entry in m_19880_ are required. The hand-shot sound
        // also uses this as its keep-playing test.
        return boss.isHandShotting() && boss.m_19880_().contains("hand_shot");
    }

    /**
     * Shot beam fires once the first 15 ticks of windup have passed.
     */
    private static boolean isShotBeamFiringWindow(MaltruantEntity boss) {
        // With a 60-tick total, anim tick 45 gives elapsed 15, so the window covers anim ticks 45
        // down to 1.
        if (!boss.isShotBeaming() || boss.getShotBeamAnimTick() <= 0) {
            return false;
        }
        int elapsed = 60 - boss.getShotBeamAnimTick();
        return elapsed >= 15;
    }

    /**
     * Double beam fires once the first 15 ticks of windup have passed.
     */
    private static boolean isDoubleBeamFiringWindow(MaltruantEntity boss) {
        // Uses the same 60-tick arithmetic as the shot beam, applied to the double-beam anim tick.
        if (!boss.isDoubleBeaming() || boss.getDoubleBeamAnimTick() <= 0) {
            return false;
        }
        int elapsed = 60 - boss.getDoubleBeamAnimTick();
        return elapsed >= 15;
    }

    private enum BeamSkillMode {
        NONE,
        SHOT_BEAM,
        DOUBLE_BEAM
    }

    /**
     * Per-boss sound state. lastHandShotElapsed at Integer.MIN_VALUE means no shot has sounded in
     * the current hand-shot window.
     */
    private static final class SkillSoundState {
        private BeamSkillMode activeBeamSkill = BeamSkillMode.NONE;
        private MaltruantSkillSound beamSkillSound;
        private MaltruantSkillSound handShotSound;
        private int lastHandShotElapsed = Integer.MIN_VALUE;

        private void stopBeamSkill() {
            if (beamSkillSound != null) {
                beamSkillSound.stopNow();
                beamSkillSound = null;
            }
            activeBeamSkill = BeamSkillMode.NONE;
        }

        private void stopHandShot() {
            if (handShotSound != null) {
                handShotSound.stopNow();
                handShotSound = null;
            }
        }

        private void stopAll() {
            stopBeamSkill();
            stopHandShot();
            lastHandShotElapsed = Integer.MIN_VALUE;
        }
    }

    /**
     * A sound that follows the boss each tick and ends itself once the boss is gone or not alive,
     * or once its window predicate fails. Looping is chosen by the caller.
     */
    private static final class MaltruantSkillSound extends AbstractTickableSoundInstance {
        private final MaltruantEntity boss;
        private final Predicate<MaltruantEntity> keepPlaying;

        private MaltruantSkillSound(
                SoundEvent sound,
                MaltruantEntity boss,
                boolean looping,
                float volume,
                float pitch,
                Predicate<MaltruantEntity> keepPlaying
        ) {
            super(sound, SoundSource.HOSTILE, SoundInstance.m_235150_());
            this.boss = boss;
            this.keepPlaying = keepPlaying;
            this.f_119578_ = looping;
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            this.f_119582_ = false;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            syncPosition();
        }

        @Override
        public void m_7788_() {
            if (!boss.m_213877_() && boss.m_6084_() && keepPlaying.test(boss)) {
                syncPosition();
                return;
            }
            stopNow();
        }

        private void syncPosition() {
            this.f_119575_ = boss.m_20185_();
            // The sound is placed at 0.65 of the boss's height rather than at its feet.
            this.f_119576_ = boss.m_20186_() + boss.m_20206_() * 0.65;
            this.f_119577_ = boss.m_20189_();
        }

        private void stopNow() {
            this.m_119609_();
        }
    }

    /**
     * Dừng nhạc boss hiện tại bằng cách fade out.
     */
    public static void stopMusic() {
        // lastMusicPhase is left unchanged, so a return in the same phase can rescue this track
        // while it is still fading.
        if (currentBgm != null) {
            currentBgm.fadeOut();
            fadingOutBgms.add(currentBgm);
            currentBgm = null;
        }
    }

    /**
     * Unlike stopMusic, every track is passed to m_120399_ at once instead of fading, and all
     * phase, range and skill state is reset.
     */
    public static void cleanup() {
        Minecraft mc = Minecraft.m_91087_();
        if (currentBgm != null) {
            mc.m_91106_().m_120399_(currentBgm);
            currentBgm = null;
        }
        for (BossBgmSound bgm : fadingOutBgms) {
            mc.m_91106_().m_120399_(bgm);
        }
        fadingOutBgms.clear();
        skillSounds.values().forEach(SkillSoundState::stopAll);
        skillSounds.clear();
        lastMusicPhase = -1;
        outOfRangeTicks = 0;
        VanillaMusicSuppressor.deactivate();
    }
}
