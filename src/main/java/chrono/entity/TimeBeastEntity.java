/*
 * Runs a boss whose server-side tick goes through three stages: asleep, a 40-tick wake-up, then
 * combat. In combat it chooses each tick between a phase teleport, a running skill, or closing on
 * its target. The skill, skill tick, phasing and wake-up counters are kept in synced entity data,
 * so the client-side pulse getters and the animation controller read the same values the server
 * counts down. The cooldowns live in plain fields, so they are neither synced nor saved, and only
 * the dormant flag survives a save and load.
 */
package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.TimeBeastClientHandler;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Boss that sleeps until a player comes close or hits it, wakes with a pulse, then alternates a
 * charged head shot, a ground slam and phasing teleports. Boss bar and music follow
 * DATA_SHOW_BOSS_EFFECTS, which is on while it is awake and fighting.
 */
public class TimeBeastEntity extends Monster implements GeoEntity {
    /**
     * Set true only by the combat tick when a target exists within ENGAGE_RANGE, and set false
     * while dormant and on death, so the boss bar and music hide again whenever the beast loses
     * its target.
     */
    public static final EntityDataAccessor<Boolean> DATA_SHOW_BOSS_EFFECTS =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> PHASING =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts down from AWAKEN_LENGTH to 0 on the server; any value above zero means the wake-up is
     * still playing.
     */
    private static final EntityDataAccessor<Integer> AWAKEN_TICKS =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds one of the SKILL_ ids below, while SKILL_TICK counts down from that skill's length to
     * 0.
     */
    private static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL_TICK =
            SynchedEntityData.m_135353_(TimeBeastEntity.class, EntityDataSerializers.f_135028_);

    private static final String TAG_TIME_BEAST = "time_beast";
    /**
     * Skill ids stored in SKILL; SKILL_NONE lets the combat tick choose a new action.
     */
    private static final int SKILL_NONE = 0;
    private static final int SKILL_SHOT = 1;
    private static final int SKILL_SLAM = 2;
    /**
     * SHOT_FIRE and SLAM_HIT are elapsed ticks, measured as the length minus the remaining tick.
     * The shot fires when 10 ticks remain (30 - 10 = 20), and the slam lands when 16 remain (30 -
     * 16 = 14).
     */
    private static final int AWAKEN_LENGTH = 40;
    private static final int SHOT_LENGTH = 30;
    private static final int SHOT_FIRE = 20;
    private static final int SLAM_LENGTH = 30;
    private static final int SLAM_HIT = 14;
    private static final int PHASE_LENGTH = 30;
    /**
     * WAKE_RANGE is the target search radius while asleep; ENGAGE_RANGE is the radius used once
     * awake.
     */
    private static final double WAKE_RANGE = 12.0;
    private static final double ENGAGE_RANGE = 40.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * skillCooldown drops only on idle ticks that have a target and did not start a phase, and
     * resets to 30..59 after each skill. phaseCooldown drops on every combat tick.
     */
    private int skillCooldown = 40;
    private int phasingTicks = 0;
    private int phaseCooldown = 200;

    public TimeBeastEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20049_(TAG_TIME_BEAST);
    }

    @Override
    public int m_213860_() {
        return 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22284_, 16.0)
                .m_22268_(Attributes.f_22285_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    /**
     * Registers the six synced values with their starting values; DORMANT starts true, so a new
     * beast sleeps unless loading restores false.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SHOW_BOSS_EFFECTS, false);
        this.f_19804_.m_135372_(DORMANT, true);
        this.f_19804_.m_135372_(PHASING, false);
        this.f_19804_.m_135372_(AWAKEN_TICKS, 0);
        this.f_19804_.m_135372_(SKILL, SKILL_NONE);
        this.f_19804_.m_135372_(SKILL_TICK, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /**
     * Only the dormant flag is written. A beast reloaded mid-fight comes back awake but with no
     * skill running and default cooldowns.
     */
    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Dormant", isDormant());
    }

    /**
     * A tag without the key keeps the registered default, so the beast stays asleep.
     */
    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Dormant")) this.f_19804_.m_135381_(DORMANT, tag.m_128471_("Dormant"));
    }

    // ---- state read by the overlay, renderer, layers and client handler ----

    public boolean canRenderBossBar() {
        // Also requires m_6084_, the same check that stops the server tick.
        return this.m_6084_() && this.f_19804_.m_135370_(DATA_SHOW_BOSS_EFFECTS);
    }

    public boolean isDormant() { return this.f_19804_.m_135370_(DORMANT); }

    public boolean isPhasing() { return this.f_19804_.m_135370_(PHASING); }

    /**
     * 0..1: rises while the shot charges (first 20 ticks), then fades over the last 10.
     */
    public float getShotPulseRenderStrength(float partialTick) {
        // Worked example: with SKILL_TICK 25 and partialTick 0.5, elapsed is 5.5 and the result is
        // 0.275. With SKILL_TICK 8, elapsed is 22 and the result is 1 - 2/10 = 0.8.
        if (this.f_19804_.m_135370_(SKILL) != SKILL_SHOT) return 0.0F;
        int tick = this.f_19804_.m_135370_(SKILL_TICK);
        if (tick <= 0) return 0.0F;
        float elapsed = SHOT_LENGTH - tick + partialTick;
        if (elapsed < SHOT_FIRE) return Mth.m_14036_(elapsed / SHOT_FIRE, 0.0F, 1.0F);
        return Mth.m_14036_(1.0F - (elapsed - SHOT_FIRE) / (SHOT_LENGTH - SHOT_FIRE), 0.0F, 1.0F);
    }

    /**
     * 0..1 swell and fade over the 40-tick awakening.
     */
    public float getAwakenPulseRenderStrength(float partialTick) {
        // Progress runs from 0 to 1 across the wake-up. With 20 ticks left and partialTick 0,
        // progress is 0.5, the middle of the curve that Mth.m_14031_ gives for progress times pi.
        int ticks = this.f_19804_.m_135370_(AWAKEN_TICKS);
        if (ticks <= 0) return 0.0F;
        float progress = Mth.m_14036_((AWAKEN_LENGTH - ticks + partialTick) / AWAKEN_LENGTH, 0.0F, 1.0F);
        return Mth.m_14031_(progress * (float) Math.PI);
    }

    /**
     * Head position in world space (the renderer's lift and 1.55 scale are already included).
     */
    public Vec3 getHeadWorldPos(float partialTick) {
        return BossCombat.bodyOffset(this, partialTick, 0.0, 3.35, 1.55);
    }

    // ---- server logic ----

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // Damage of type DamageTypes.f_286979_ goes straight to the parent, skipping the faction
        // check, the wake-up and retargeting.
        if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
        // Friendly fire is refused before the wake-up step, so a same-faction hit never wakes the
        // beast.
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) return false;
        if (!this.m_9236_().f_46443_ && isDormant()) awaken();
        // An attacker becomes the target only when there is no current target, so an existing
        // fight is not switched to the latest hitter.
        if (source.m_7639_() instanceof LivingEntity attacker && MaltruantFactionHelper.canTarget(this, attacker)
                && this.m_5448_() == null) {
            this.m_6710_(attacker);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Runs only while DORMANT is true, because both callers check it first and this clears it, so
     * each wake-up plays once. It passes radius 24, 30 and 2.5 to BossCombat.shakeNearby.
     */
    private void awaken() {
        this.f_19804_.m_135381_(DORMANT, false);
        this.f_19804_.m_135381_(AWAKEN_TICKS, AWAKEN_LENGTH);
        this.m_5496_(SoundsRegistry.CUSTOM_ATTACK.get(), 3.0F, 0.7F);
        if (this.m_9236_() instanceof ServerLevel level) {
            BossCombat.shakeNearby(level, this.m_20182_(), 24.0, 30, 2.5F);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // DistExecutor keeps the client handler from being loaded on a dedicated server. The
            // client side does nothing else here, because all state changes happen on the server
            // and arrive through synced data.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TimeBeastClientHandler.handleBgmLogic(this));
            return;
        }
        if (!this.m_6084_()) return;

        if (isDormant()) {
            // While asleep, navigation is stopped every tick. The awaken call returns at once, so
            // the countdown starts on the next tick.
            this.m_21573_().m_26573_();
            this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, false);
            if (BossCombat.refreshTarget(this, WAKE_RANGE) != null) awaken();
            return;
        }
        int awakenTicks = this.f_19804_.m_135370_(AWAKEN_TICKS);
        // The counter is lowered before returning, so combat starts on the tick after it reaches
        // 0.
        if (awakenTicks > 0) {
            this.f_19804_.m_135381_(AWAKEN_TICKS, awakenTicks - 1);
            this.m_21573_().m_26573_();
            return;
        }

        LivingEntity target = BossCombat.refreshTarget(this, ENGAGE_RANGE);
        this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, target != null);
        if (this.phaseCooldown > 0) this.phaseCooldown--;

        // Priority order is an active phase, then an active skill, then choosing. With no target
        // and nothing running, only phaseCooldown moves.
        if (this.phasingTicks > 0) {
            tickPhasing(target);
        } else if (this.f_19804_.m_135370_(SKILL) != SKILL_NONE) {
            tickSkill(target);
        } else if (target != null) {
            this.m_21391_(target, 30.0F, 30.0F);
            double distSq = this.m_20280_(target);
            // A phase starts when its cooldown is spent and either the target is more than 20
            // blocks away (distSq above 400) or a 1-in-120 roll hits. Because of the else-if,
            // skillCooldown is not lowered on a tick that starts a phase.
            if (this.phaseCooldown <= 0 && (distSq > 20.0 * 20.0 || this.f_19796_.m_188503_(120) == 0)) {
                this.phasingTicks = PHASE_LENGTH;
                this.phaseCooldown = 200;
            } else if (--this.skillCooldown <= 0) {
                // Targets within 6 blocks (distSq up to 36) get the slam; farther ones get the
                // shot.
                startSkill(distSq <= 6.0 * 6.0 ? SKILL_SLAM : SKILL_SHOT);
            } else if (distSq > 5.0 * 5.0) {
                this.m_21573_().m_5624_(target, 1.0);
            } else {
                this.m_21573_().m_26573_();
            }
        }
        // Written after the branches, so the flag matches phasingTicks after this tick's decrement
        // and turns false on the last phase tick.
        this.f_19804_.m_135381_(PHASING, this.phasingTicks > 0);
    }

    /**
     * Fades out, jumps next to the target halfway through, then fades back in.
     */
    private void tickPhasing(LivingEntity target) {
        // Starting from 30, the decrement makes the teleport check run when 15 ticks remain, the
        // midpoint. If there is no target on that one tick, the phase simply runs out in place.
        this.phasingTicks--;
        this.m_21573_().m_26573_();
        if (this.phasingTicks == PHASE_LENGTH / 2 && target != null) {
            if (BossCombat.teleportNear(this, target.m_20182_(), 5, 8)) {
                this.m_5496_(SoundsRegistry.CUSTOM_TELEPORT.get(), 2.5F, 1.0F);
                this.m_21391_(target, 360.0F, 360.0F);
            }
        }
    }

    /**
     * Only sets state; the first tickSkill call happens on the next tick. The slam's wind-up sound
     * plays at the lower pitch of 0.85.
     */
    private void startSkill(int skill) {
        this.f_19804_.m_135381_(SKILL, skill);
        this.f_19804_.m_135381_(SKILL_TICK, skill == SKILL_SLAM ? SLAM_LENGTH : SHOT_LENGTH);
        this.m_21573_().m_26573_();
        this.m_5496_(SoundsRegistry.CUSTOM_ATTACK.get(), 2.0F, skill == SKILL_SLAM ? 0.85F : 1.0F);
    }

    private void tickSkill(LivingEntity target) {
        int skill = this.f_19804_.m_135370_(SKILL);
        // The tick is lowered before the checks, so the fire and hit tests compare against the
        // count left after this tick.
        int tick = this.f_19804_.m_135370_(SKILL_TICK) - 1;
        this.m_21573_().m_26573_();
        if (target != null) this.m_21391_(target, 360.0F, 360.0F);
        // This method is reached only from the server branch of the tick, which returned earlier
        // on the client.
        ServerLevel level = (ServerLevel) this.m_9236_();

        if (skill == SKILL_SHOT && SHOT_LENGTH - tick == SHOT_FIRE) {
            // The shot starts 0.58 along the normalised look direction from the head. With no
            // target, it aims 32 times the look vector ahead.
            Vec3 origin = getHeadWorldPos(1.0F).m_82549_(this.m_20154_().m_82541_().m_82490_(0.58));
            Vec3 aim = target != null
                    ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : origin.m_82549_(this.m_20154_().m_82490_(32.0));
            // Owned by the beast and tagged as a chronosapien beam, so the impact handler deals
            // the fixed beam damage, knockback and weakness on hit.
            BossCombat.fireShot(this, origin, aim, 2.0F, 2.8F, "chronosapien_beam");
        } else if (skill == SKILL_SLAM && SLAM_LENGTH - tick == SLAM_HIT) {
            // The slam centre is 1.5 ahead of the beast. The effect packet goes to players within
            // 64 blocks.
            Vec3 center = this.m_20182_().m_82549_(this.m_20154_().m_82541_().m_82490_(1.5));
            ChronoNetwork.sendToNearbyPlayers(new ExoSkullCollapsePacket(this.m_20183_().m_7495_(), this.m_20154_(),
                    ExoSkullCollapsePacket.CollapseEffectType.TIME_BEAST_SLAM), level, this.m_20183_(), 64.0);
            BossCombat.shakeNearby(level, center, 20.0, 15, 3.0F);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(3.0),
                    e -> MaltruantFactionHelper.canTarget(this, e))) {
                // Candidates come from the bounding box grown by 3, then any farther than 4.5 from
                // the centre (distSq above 20.25) are dropped.
                if (victim.m_20182_().m_82557_(center) > 4.5 * 4.5) continue;
                victim.m_6469_(this.m_269291_().m_269333_(this), 9.0F);
                Vec3 push = victim.m_20182_().m_82546_(this.m_20182_());
                // Knockback of 1.2 is given the negated horizontal offset from the beast to the
                // victim.
                victim.m_147240_(1.2, -push.f_82479_, -push.f_82481_);
            }
        }
        // Once the count reaches 0, the skill clears and skillCooldown becomes 30 plus 0..29, so a
        // 30-tick skill is followed by 30 to 59 combat ticks with a target before the next skill.
        if (tick <= 0) {
            this.f_19804_.m_135381_(SKILL, SKILL_NONE);
            this.f_19804_.m_135381_(SKILL_TICK, 0);
            this.skillCooldown = 30 + this.f_19796_.m_188503_(30);
        } else {
            this.f_19804_.m_135381_(SKILL_TICK, tick);
        }
    }

    @Override
    public void m_6667_(@Nonnull DamageSource source) {
        // Clears the synced flags so the client drops the boss bar, skill visuals and phasing look
        // at once; the server tick stops running logic after death.
        super.m_6667_(source);
        this.f_19804_.m_135381_(DATA_SHOW_BOSS_EFFECTS, false);
        this.f_19804_.m_135381_(SKILL, SKILL_NONE);
        this.f_19804_.m_135381_(PHASING, false);
    }

    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.CUSTOM_HURT.get();
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in priority order: dormant, awaken, shot, slam, walk, then idle, with a
        // 4-tick transition. All inputs are synced data, so the client animation follows the
        // server state.
        controllers.add(new AnimationController<>(this, "main_controller", 4, state -> {
            if (isDormant()) return state.setAndContinue(RawAnimation.begin().thenLoop("dormant"));
            if (this.f_19804_.m_135370_(AWAKEN_TICKS) > 0) return state.setAndContinue(RawAnimation.begin().thenPlay("awaken"));
            int skill = this.f_19804_.m_135370_(SKILL);
            if (skill == SKILL_SHOT) return state.setAndContinue(RawAnimation.begin().thenPlay("shot"));
            if (skill == SKILL_SLAM) return state.setAndContinue(RawAnimation.begin().thenPlay("slam"));
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
