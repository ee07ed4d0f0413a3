/*
 * Runs a ranged boss whose server tick advances cooldowns, refreshes its target and raises its
 * phase by health. It then either advances the current skill or walks to within KEEP_DISTANCE and
 * rolls a new one. Skill id, countdown, aim target id and the phasing flag are synced, and
 * updateSkillTags mirrors them into entity tags on both sides every tick. Client shake and
 * MaltruantClientHelper read the same countdown, so the effects line up with the firing ticks.
 * Phasing comes from a dodge or a phase change and makes the hurt method drop damage. Each phase
 * rise summons Subdoras through a delayed portal, up to MAX_SUBDORAS linked to this boss.
 */
package chrono.entity;

import chrono.entity.util.ChronoScheduler;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.MaltruantClientHelper;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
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
 * Three-phase boss. The server runs one skill at a time; the skill id, its countdown, the aim
 * target and phasing are synced so the client model, beam layer and sound helper can follow.
 */
public class MaltruantEntity extends Monster implements GeoEntity {
    private static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL_TICK =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the target's entity id, or -1 when there is none. It is rewritten on every server
     * tick.
     */
    private static final EntityDataAccessor<Integer> AIM_TARGET_ID =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Mirrors phasingTicks > 0 and is written every server tick, so the client also sees the
     * phasing end.
     */
    private static final EntityDataAccessor<Boolean> PHASING =
            SynchedEntityData.m_135353_(MaltruantEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ids 1..5 line up with SKILL_TAGS indices 0..4 in the same order.
     */
    private static final int SKILL_NONE = 0;
    private static final int SKILL_HAND_SHOT = 1;
    private static final int SKILL_SHOT_BEAM = 2;
    private static final int SKILL_DOUBLE_BEAM = 3;
    private static final int SKILL_ULTIMATE = 4;
    private static final int SKILL_SLOW_TIME = 5;

    /**
     * Lengths and windups are in ticks. Both beam skills share BEAM_TICKS and BEAM_WINDUP.
     */
    private static final int HAND_SHOT_TICKS = 80;
    private static final int BEAM_TICKS = 60;
    private static final int BEAM_WINDUP = 15;
    private static final int ULTIMATE_TICKS = 100;
    private static final int ULTIMATE_WINDUP = 30;
    private static final int SLOW_TIME_TICKS = 120;
    private static final double ENGAGE_RANGE = 40.0;
    private static final double KEEP_DISTANCE = 10.0;
    /**
     * The cap counts linked Subdoras within 48 blocks at summon time.
     */
    private static final int MAX_SUBDORAS = 3;

    /**
     * The order matters, because updateSkillTags switches these tags by array position.
     */
    private static final String[] SKILL_TAGS = {"hand_shot", "shot_beam", "double_beam", "ultimate_hand_shot", "slow_time_now"};

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int skillCooldown = 60;
    /**
     * While this is above 0, all non-bypassing damage is ignored.
     */
    private int phasingTicks = 0;
    private int dodgeCooldown = 0;
    /**
     * Set to 600 when slow time starts, so the skill can't come back within that many ticks.
     */
    private int slowTimeCooldown = 0;
    /**
     * 0 means not yet engaged. The value is saved with the entity, so a reload does not resummon
     * for phases already reached.
     */
    private int lastPhase = 0;
    /**
     * Client-side shake counter. Other code reads it through the getter and setter, and the setter
     * never stores a negative value.
     */
    private int clientShakeTicks = 0;

    public MaltruantEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20049_(MaltruantFactionHelper.MALTRUANT_ENTITY_TAG);
    }

    @Override
    public int m_213860_() {
        return 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22284_, 20.0)
                .m_22268_(Attributes.f_22285_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SKILL, SKILL_NONE);
        this.f_19804_.m_135372_(SKILL_TICK, 0);
        this.f_19804_.m_135372_(AIM_TARGET_ID, -1);
        this.f_19804_.m_135372_(PHASING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("MaltruantPhase", this.lastPhase);
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        // If the key is missing, the phase stays 0 and the next engagement counts as the first.
        if (tag.m_128441_("MaltruantPhase")) this.lastPhase = tag.m_128451_("MaltruantPhase");
    }

    // ---- state read by the client model, beam layer, helper, overlay and combat events ----

    public boolean canRenderBossBar() {
        return this.m_6084_() && !this.m_213877_();
    }

    public int getClientShakeTicks() { return this.clientShakeTicks; }
    public void setClientShakeTicks(int ticks) { this.clientShakeTicks = Math.max(0, ticks); }

    private int skill() { return this.f_19804_.m_135370_(SKILL); }
    private int skillTick() { return this.f_19804_.m_135370_(SKILL_TICK); }

    public boolean isHandShotting() { return skill() == SKILL_HAND_SHOT; }
    /**
     * These getters return the countdown from the skill's length down to 0, or 0 when another
     * skill is running.
     */
    public int getHandShotAnimTick() { return isHandShotting() ? skillTick() : 0; }
    public boolean isShotBeaming() { return skill() == SKILL_SHOT_BEAM; }
    public int getShotBeamAnimTick() { return isShotBeaming() ? skillTick() : 0; }
    public boolean isDoubleBeaming() { return skill() == SKILL_DOUBLE_BEAM; }
    public int getDoubleBeamAnimTick() { return isDoubleBeaming() ? skillTick() : 0; }
    public boolean isUltimateHandShotting() { return skill() == SKILL_ULTIMATE; }
    public int getUltimateHandShotAnimTick() { return isUltimateHandShotting() ? skillTick() : 0; }

    public boolean isPhasing() { return this.f_19804_.m_135370_(PHASING); }

    @Nullable
    public LivingEntity getSyncedAimTarget() {
        // The server returns the real target. The client resolves the synced id and returns null
        // for -1, a missing entity, a non-living entity or a dead one.
        if (!this.m_9236_().f_46443_) return this.m_5448_();
        int id = this.f_19804_.m_135370_(AIM_TARGET_ID);
        return id >= 0 && this.m_9236_().m_6815_(id) instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /**
     * Subdoras summoned by this boss copy this target; null makes them drop their aggro.
     */
    @Nullable
    public LivingEntity getSummonSharedTarget() {
        LivingEntity target = this.m_5448_();
        return target != null && target.m_6084_() && MaltruantFactionHelper.canTarget(this, target) ? target : null;
    }

    public Vec3 getHandWorldPos(boolean rightHand) {
        return getHandWorldPos(rightHand, 1.0F);
    }

    /**
     * Hand muzzle in world space (the renderer draws the model 1.6x, so offsets are world units).
     */
    public Vec3 getHandWorldPos(boolean rightHand, float partialTick) {
        // Muzzles sit 1.35 blocks to either side, 2.55 up and 0.95 forward.
        return BossCombat.bodyOffset(this, partialTick, rightHand ? 1.35 : -1.35, 2.55, 0.95);
    }

    public Vec3 getBodyBeamWorldPos() {
        return BossCombat.bodyOffset(this, 1.0F, 0.0, 2.0, 1.2);
    }

    /**
     * Called from the hurt event for a moving direct attacker; true cancels the hit.
     */
    public boolean tryDodgeFromEvent(Entity direct) {
        // Checks run in order. The client or a dead boss never cancels a hit. Phasing always
        // cancels at no cost. A dodge cooldown or a running ultimate lets the hit land. Otherwise
        // there is a 30% roll, and a failed teleport also lets the hit land. A success sets a
        // 40-tick cooldown and 10 phasing ticks.
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return false;
        if (isPhasing()) return true;
        if (this.dodgeCooldown > 0 || skill() == SKILL_ULTIMATE) return false;
        if (this.f_19796_.m_188501_() >= 0.3F) return false;
        if (!teleportNearby(3)) return false;
        this.dodgeCooldown = 40;
        this.phasingTicks = 10;
        return true;
    }

    // ---- server logic ----

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) return false;
        // Phasing is checked after friendly fire, so a phased boss takes nothing except the
        // bypassing type above.
        if (isPhasing()) return false;
        if (source.m_7639_() instanceof LivingEntity attacker && MaltruantFactionHelper.canTarget(this, attacker)
                && this.m_5448_() == null) {
            this.m_6710_(attacker);
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            tickClientSide();
            return;
        }
        if (!this.m_6084_()) return;

        // Cooldowns tick down before anything else, so a dodge in this same tick sees the updated
        // values.
        if (this.dodgeCooldown > 0) this.dodgeCooldown--;
        if (this.slowTimeCooldown > 0) this.slowTimeCooldown--;
        if (this.phasingTicks > 0) this.phasingTicks--;
        this.f_19804_.m_135381_(PHASING, this.phasingTicks > 0);

        LivingEntity target = BossCombat.refreshTarget(this, ENGAGE_RANGE);
        this.f_19804_.m_135381_(AIM_TARGET_ID, target != null ? target.m_19879_() : -1);

        // First engagement (phase 0 -> 1) and each later phase bring Subdoras; later phases also phase out.
        int phase = currentPhase();
        if (target != null && phase > this.lastPhase) {
            if (this.lastPhase > 0) {
                this.phasingTicks = 60;
                this.m_5496_(SoundsRegistry.MALTRUANT_TP.get(), 3.0F, 0.8F);
            }
            this.lastPhase = phase;
            summonSubdoras(phase == 3 ? 2 : 1, target);
        }

        // A running skill advances even without a target and then stands still and aims ahead.
        if (skill() != SKILL_NONE) {
            tickSkill(target);
        } else if (target != null) {
            this.m_21391_(target, 30.0F, 30.0F);
            if (this.m_20280_(target) > KEEP_DISTANCE * KEEP_DISTANCE) {
                this.m_21573_().m_5624_(target, 1.0);
            } else {
                this.m_21573_().m_26573_();
            }
            // The cooldown only counts down while idle with a target. It is reset when a skill
            // ends.
            if (--this.skillCooldown <= 0) startRandomSkill(phase);
        }
        // Tags are refreshed after the state changes, on every living server tick.
        updateSkillTags();
    }

    private int currentPhase() {
        float ratio = this.m_21223_() / this.m_21233_();
        // For example, 150/300 = 0.5 gives phase 2, and 90/300 = 0.3 gives phase 3.
        return ratio <= 1.0F / 3.0F ? 3 : ratio <= 2.0F / 3.0F ? 2 : 1;
    }

    private void startRandomSkill(int phase) {
        // Below phase 3 the roll is 0..3, so the ultimate (the default case) only appears in phase
        // 3. Roll 2 becomes a hand shot in phase 1, and roll 3 becomes a shot beam while slow time
        // is on cooldown.
        int roll = this.f_19796_.m_188503_(phase >= 3 ? 5 : 4);
        int skill = switch (roll) {
            case 0 -> SKILL_HAND_SHOT;
            case 1 -> SKILL_SHOT_BEAM;
            case 2 -> phase >= 2 ? SKILL_DOUBLE_BEAM : SKILL_HAND_SHOT;
            case 3 -> this.slowTimeCooldown <= 0 ? SKILL_SLOW_TIME : SKILL_SHOT_BEAM;
            default -> SKILL_ULTIMATE;
        };
        int length = switch (skill) {
            case SKILL_HAND_SHOT -> HAND_SHOT_TICKS;
            case SKILL_ULTIMATE -> ULTIMATE_TICKS;
            case SKILL_SLOW_TIME -> SLOW_TIME_TICKS;
            default -> BEAM_TICKS;
        };
        this.f_19804_.m_135381_(SKILL, skill);
        this.f_19804_.m_135381_(SKILL_TICK, length);
        this.m_21573_().m_26573_();
        if (skill == SKILL_SLOW_TIME) {
            this.slowTimeCooldown = 600;
            this.m_5496_(SoundsRegistry.MALTRUANT_SLOWTIME1.get(), 3.0F, 1.0F);
        } else {
            this.m_5496_(SoundsRegistry.MALTRUANT_ATTACK.get(), 2.5F, 1.0F);
        }
    }

    /**
     * Counts the synced anim tick down and fires at the moments the client helper times its
     * sounds to: hand shots at elapsed 14, 21, 28, ...; beams every 3 ticks from elapsed 15.
     */
    private void tickSkill(@Nullable LivingEntity target) {
        int skill = skill();
        int tick = skillTick() - 1;
        // While any skill runs, the boss stands still and snaps to face the target. Aim is at the
        // target's mid-height, or 32 blocks ahead of the eyes when there is none.
        this.m_21573_().m_26573_();
        if (target != null) this.m_21391_(target, 360.0F, 360.0F);

        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : this.m_146892_().m_82549_(this.m_20154_().m_82541_().m_82490_(32.0));
        String beam = "maltruant_beam";
        switch (skill) {
            case SKILL_HAND_SHOT -> {
                // The countdown runs 79..0, so elapsed runs 1..80. Shots land at 14, 21, ... 77,
                // which is 10 shots from the right hand.
                int elapsed = HAND_SHOT_TICKS - tick;
                if (elapsed >= 14 && elapsed % 7 == 0) {
                    BossCombat.fireShot(this, getHandWorldPos(true), aim, 6.0F, 2.6F, beam,
                            MaltruantFactionHelper.MALTRUANT_HAND_SHOT_PROJECTILE_TAG);
                }
            }
            case SKILL_SHOT_BEAM -> {
                int elapsed = BEAM_TICKS - tick;
                // Elapsed 15, 18, ... 60 gives 16 shots. Double beam fires 16 pairs, one from each
                // hand.
                if (elapsed >= BEAM_WINDUP && elapsed % 3 == 0) {
                    BossCombat.fireShot(this, getBodyBeamWorldPos(), aim, 4.0F, 3.2F, beam,
                            MaltruantFactionHelper.MALTRUANT_SHOT_BEAM_PROJECTILE_TAG);
                }
            }
            case SKILL_DOUBLE_BEAM -> {
                int elapsed = BEAM_TICKS - tick;
                if (elapsed >= BEAM_WINDUP && elapsed % 3 == 0) {
                    BossCombat.fireShot(this, getHandWorldPos(true), aim, 3.0F, 3.2F, beam,
                            MaltruantFactionHelper.MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
                    BossCombat.fireShot(this, getHandWorldPos(false), aim, 3.0F, 3.2F, beam,
                            MaltruantFactionHelper.MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
                }
            }
            case SKILL_ULTIMATE -> {
                int elapsed = ULTIMATE_TICKS - tick;
                // Even elapsed values from 30 to 100 give 36 shots.
                if (elapsed >= ULTIMATE_WINDUP && elapsed % 2 == 0) {
                    BossCombat.fireShot(this, getHandWorldPos(true), aim, 5.0F, 3.0F, beam,
                            MaltruantFactionHelper.MALTRUANT_HAND_SHOT_PROJECTILE_TAG);
                }
            }
            case SKILL_SLOW_TIME -> {
                // Pulses fire at countdown 100, 80, ... 0, which is 6 pulses within 16 blocks.
                // Each lasts 40 ticks, so back-to-back refreshes leave no gap.
                if (tick % 20 == 0) {
                    for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(16.0),
                            e -> MaltruantFactionHelper.canTarget(this, e))) {
                        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, true, true));
                    }
                }
                if (tick <= 0) this.m_5496_(SoundsRegistry.MALTRUANT_SLOWTIME2.get(), 3.0F, 1.0F);
            }
            default -> { }
        }
        if (tick <= 0) {
            this.f_19804_.m_135381_(SKILL, SKILL_NONE);
            this.f_19804_.m_135381_(SKILL_TICK, 0);
            // The next idle cooldown is 30..59 ticks.
            this.skillCooldown = 30 + this.f_19796_.m_188503_(30);
        } else {
            this.f_19804_.m_135381_(SKILL_TICK, tick);
        }
    }

    /**
     * Short hop (3 blocks at most) to a spot with solid ground and free head room.
     */
    private boolean teleportNearby(int range) {
        Vec3 from = this.m_20182_();
        // The start position is captured first, so the effect plays at both the old and new spots.
        // The minimum range of 1 keeps the boss from landing on its own block.
        if (!BossCombat.teleportNear(this, from, 1, range)) return false;
        teleportEffect(from);
        teleportEffect(this.m_20182_());
        return true;
    }

    private void teleportEffect(Vec3 pos) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundsRegistry.MALTRUANT_TP.get(),
                SoundSource.HOSTILE, 2.5F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
        level.m_8767_(ParticleRegistry.RED_ENCHANT_SPARK.get(), pos.f_82479_, pos.f_82480_ + this.m_20206_() * 0.45,
                pos.f_82481_, 18, 0.6, 1.0, 0.6, 0.0);
    }

    /**
     * Opens a red portal near the boss and brings a Subdora through it 30 ticks later, linked to
     * this boss so it follows the shared target.
     */
    private void summonSubdoras(int count, @Nullable LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Only Subdoras whose summoner UUID matches this boss count. For example, with 2 existing
        // and a count of 2, only one is made.
        long existing = level.m_6443_(SubdoraEntity.class, this.m_20191_().m_82400_(48.0),
                s -> this.m_20148_().equals(s.getSummonerUUID())).size();
        for (int i = 0; i < count && existing + i < MAX_SUBDORAS; i++) {
            // Each spot is a random angle at 4..7 blocks, at the boss's own block height.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double dist = 4.0 + this.f_19796_.m_188500_() * 3.0;
            BlockPos pos = BlockPos.m_274446_(this.m_20182_().m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist));
            TimePortalEntity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(level);
            // If the portal can't be created, the Subdora is still scheduled.
            if (portal != null) {
                portal.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, 0, 0);
                level.m_7967_(portal);
            }
            ChronoScheduler.runLater(level, 30, () -> {
                // The callback runs 30 ticks later and does nothing if the boss has been removed
                // by then. It takes the shared target at that moment.
                if (this.m_213877_()) return;
                SubdoraEntity subdora = EntityRegistry.SUBDORA.get().m_20615_(level);
                if (subdora == null) return;
                subdora.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, this.m_146908_(), 0);
                subdora.setSummonerUUID(this.m_20148_());
                LivingEntity shared = getSummonSharedTarget();
                if (shared != null) subdora.m_6710_(shared);
                level.m_7967_(subdora);
            });
        }
    }

    // ---- client side ----

    private void tickClientSide() {
        // Tags come from synced data, so the client matches the server without running skill
        // logic.
        updateSkillTags();
        int skill = skill();
        int tick = skillTick();
        // The client sees the same countdown the server wrote after firing, so these elapsed
        // checks match the server's fire ticks. Using max means a new shake never shortens one
        // already running.
        if ((skill == SKILL_SHOT_BEAM || skill == SKILL_DOUBLE_BEAM) && BEAM_TICKS - tick == BEAM_WINDUP) {
            this.clientShakeTicks = Math.max(this.clientShakeTicks, 20);
        } else if (skill == SKILL_ULTIMATE && ULTIMATE_TICKS - tick == ULTIMATE_WINDUP) {
            this.clientShakeTicks = Math.max(this.clientShakeTicks, 30);
        } else if (skill == SKILL_HAND_SHOT && (HAND_SHOT_TICKS - tick) >= 14 && (HAND_SHOT_TICKS - tick) % 7 == 0) {
            this.clientShakeTicks = Math.max(this.clientShakeTicks, 4);
        }
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MaltruantClientHelper.tickClient(this));
    }

    /**
     * Mirrors the synced skill state into the tags the beam layer, sound helper and time-field
     * renderer read. Beam tags are only present during the firing window.
     */
    private void updateSkillTags() {
        int skill = skill();
        int tick = skillTick();
        boolean[] on = new boolean[SKILL_TAGS.length];
        // The hand-shot tag turns on at elapsed 10, a few ticks before the first shot at 14. The
        // other tags need a countdown above 0.
        on[0] = skill == SKILL_HAND_SHOT && HAND_SHOT_TICKS - tick >= 10;
        on[1] = skill == SKILL_SHOT_BEAM && tick > 0 && BEAM_TICKS - tick >= BEAM_WINDUP;
        on[2] = skill == SKILL_DOUBLE_BEAM && tick > 0 && BEAM_TICKS - tick >= BEAM_WINDUP;
        on[3] = skill == SKILL_ULTIMATE && tick > 0 && ULTIMATE_TICKS - tick >= ULTIMATE_WINDUP;
        on[4] = skill == SKILL_SLOW_TIME && tick > 0;
        // Every tag is added or removed on each call, so a stale tag never outlives its skill.
        for (int i = 0; i < SKILL_TAGS.length; i++) {
            if (on[i]) this.m_20049_(SKILL_TAGS[i]);
            else this.m_20137_(SKILL_TAGS[i]);
        }
    }

    @Override
    public void m_6667_(@Nonnull DamageSource source) {
        // Everything is cleared and the tags are removed at once, so no beam or time effect
        // lingers after death.
        super.m_6667_(source);
        this.f_19804_.m_135381_(SKILL, SKILL_NONE);
        this.f_19804_.m_135381_(SKILL_TICK, 0);
        this.f_19804_.m_135381_(PHASING, false);
        updateSkillTags();
    }

    // ---- sounds ----

    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.MALTRUANT_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundsRegistry.MALTRUANT_DEAD.get();
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main_controller", 4, state -> {
            // Transitions blend over 4 ticks. Each skill animation plays once and is chosen from
            // the synced skill; otherwise walk or idle loops.
            switch (skill()) {
                case SKILL_HAND_SHOT: return state.setAndContinue(RawAnimation.begin().thenPlay("hand_shot"));
                case SKILL_SHOT_BEAM: return state.setAndContinue(RawAnimation.begin().thenPlay("shot_beam"));
                case SKILL_DOUBLE_BEAM: return state.setAndContinue(RawAnimation.begin().thenPlay("double_beam"));
                case SKILL_ULTIMATE: return state.setAndContinue(RawAnimation.begin().thenPlay("ultimate_hand_shot"));
                case SKILL_SLOW_TIME: return state.setAndContinue(RawAnimation.begin().thenPlay("slow_time"));
                default: break;
            }
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
