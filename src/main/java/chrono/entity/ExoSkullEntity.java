/*
 * Runs a heavy melee mob through a small skill state machine. The synced SKILL and SKILL_TICK
 * values are written by the server and read by the client for the pulse strength, animations and
 * one-shot effects. Each server tick refreshes the target through BossCombat, then either advances
 * the running skill (tickSkill, with tickCharge handling the run) or, while idle, closes in,
 * counts down the cooldown and picks slam, charge or shot by distance. Collapse visuals go out as
 * packets to players within 64 blocks, while damage, knockback and camera shake are applied on the
 * server. The client only watches for SKILL changes, to stop the charge sound and spawn wall
 * debris.
 */
package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.ExoSkullClientHandler;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.sound.SoundsRegistry;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.level.block.state.BlockState;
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
 * Heavy melee monster: a straight-line charge that collapses the ground where it stops (and
 * bounces off walls), a head shot with an orange pulse, and a ground slam. A portal summon lands
 * with an impact crater.
 */
public class ExoSkullEntity extends Monster implements GeoEntity {
    /**
     * SKILL holds one of the SKILL_ constants. SKILL_TICK is its countdown: it is set to the
     * skill's length at the start and decremented to 0, and both are synced so the client can
     * follow.
     */
    private static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL_TICK =
            SynchedEntityData.m_135353_(ExoSkullEntity.class, EntityDataSerializers.f_135028_);

    /**
     * When this tag is present, the server tick removes it once and plays the landing crater,
     * shake and area hit.
     */
    private static final String TAG_PENDING_SUMMON_COLLAPSE = "exo_skull_pending_summon_collapse";
    private static final int SKILL_NONE = 0;
    private static final int SKILL_CHARGE = 1;
    private static final int SKILL_SHOT = 2;
    private static final int SKILL_SLAM = 3;
    /**
     * Recoil is entered only from a wall hit in tickCharge and is never picked by the idle
     * selector.
     */
    private static final int SKILL_RECOIL = 4;
    /**
     * Lengths are in ticks. WINDUP, FIRE and HIT are elapsed-tick marks counted from the start of
     * the skill. For example, a slam starts at 30 and hits when the countdown reaches 16, because
     * 30 - 16 = 14.
     */
    private static final int CHARGE_LENGTH = 50;
    private static final int CHARGE_WINDUP = 15;
    private static final int SHOT_LENGTH = 30;
    private static final int SHOT_FIRE = 20;
    private static final int SLAM_LENGTH = 30;
    private static final int SLAM_HIT = 14;
    private static final int RECOIL_LENGTH = 15;
    /**
     * Death ticks are counted in the override below before the mob is removed.
     */
    private static final int DEATH_TICKS = 40;
    /**
     * Horizontal speed in blocks per tick, set fresh on every running tick of the charge.
     */
    private static final double CHARGE_SPEED = 0.85;
    private static final double ENGAGE_RANGE = 32.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ids of entities already hit during the current charge. The set is cleared when a charge
     * starts, so each victim takes the charge damage at most once per charge.
     */
    private final Set<Integer> chargeHits = new HashSet<>();
    /**
     * A horizontal unit vector fixed at the end of the windup. It also sets the recoil push and
     * the direction of the final collapse.
     */
    private Vec3 chargeDir = Vec3.f_82478_;
    /**
     * Idle countdown to the next skill. It only moves while a target exists and is reset to 30..59
     * when a skill ends.
     */
    private int skillCooldown = 40;
    /**
     * Client-only copy of the last SKILL value seen, used to detect transitions.
     */
    private int lastClientSkill = SKILL_NONE;

    public ExoSkullEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // The faction tag is added in the constructor, so every instance carries it, including
        // ones loaded from disk.
        this.m_20049_(MaltruantFactionHelper.EXO_SKULL_ENTITY_TAG);
    }

    @Override
    public int m_213860_() {
        return 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 150.0)
                .m_22268_(Attributes.f_22284_, 20.0)
                .m_22268_(Attributes.f_22285_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both values start idle, so the first server ticks run the approach and cooldown branch.
        this.f_19804_.m_135372_(SKILL, SKILL_NONE);
        this.f_19804_.m_135372_(SKILL_TICK, 0);
    }

    @Override
    protected void m_8099_() {
        // Only low-priority idle goals are registered here. Combat movement is driven directly by
        // the server tick through the navigation calls.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    // ---- state read by the shot pulse layer ----

    /**
     * 0..1: rises while the shot charges (first 20 ticks), then fades over the last 10.
     */
    public float getShotPulseRenderStrength(float partialTick) {
        // The value is read from synced data, so the pulse only shows during a shot and is 0 once
        // the countdown hits 0.
        if (this.f_19804_.m_135370_(SKILL) != SKILL_SHOT) return 0.0F;
        int tick = this.f_19804_.m_135370_(SKILL_TICK);
        if (tick <= 0) return 0.0F;
        // Worked example: at countdown 20, elapsed is 10 + partial, giving about 0.5 while rising.
        // At countdown 10 elapsed is 20, the peak. At countdown 5 the result is 1 - 5/10 = 0.5 on
        // the fade.
        float elapsed = SHOT_LENGTH - tick + partialTick;
        if (elapsed < SHOT_FIRE) return Mth.m_14036_(elapsed / SHOT_FIRE, 0.0F, 1.0F);
        return Mth.m_14036_(1.0F - (elapsed - SHOT_FIRE) / (SHOT_LENGTH - SHOT_FIRE), 0.0F, 1.0F);
    }

    /**
     * Head position in world space (the renderer's 3x scale is already included).
     */
    public Vec3 getHeadWorldPos(float partialTick) {
        // The offset is centred sideways, 4.4 blocks up and 1.3 forward along the interpolated
        // body yaw.
        return BossCombat.bodyOffset(this, partialTick, 0.0, 4.4, 1.3);
    }

    // ---- server logic ----

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // One damage type skips the faction and retarget logic entirely.
        if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
        // Friendly fire returns false without dealing damage.
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) return false;
        // The attacker is only adopted when there is no current target, so a hit never pulls the
        // mob off its current target.
        if (source.m_7639_() instanceof LivingEntity attacker && MaltruantFactionHelper.canTarget(this, attacker)
                && this.m_5448_() == null) {
            this.m_6710_(attacker);
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client branch returns early, so no AI or damage logic runs there.
        if (this.m_9236_().f_46443_) {
            tickClientSide();
            return;
        }
        if (!this.m_6084_()) return;
        ServerLevel level = (ServerLevel) this.m_9236_();

        // A portal summon lands with a crater once it touches the ground.
        if (this.m_19880_().contains(TAG_PENDING_SUMMON_COLLAPSE) && (this.m_20096_() || this.f_19797_ > 40)) {
            this.m_20137_(TAG_PENDING_SUMMON_COLLAPSE);
            sendCollapse(level, this.m_20183_().m_7495_(), this.m_20154_(), ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER);
            BossCombat.shakeNearby(level, this.m_20182_(), 32.0, 25, 3.0F);
            hitAround(level, this.m_20182_(), 4.6, 4.0F, 1.5);
        }

        // refreshTarget also writes the mob's target and may set it to null.
        LivingEntity target = BossCombat.refreshTarget(this, ENGAGE_RANGE);
        // A running skill keeps advancing even after the target is lost.
        if (this.f_19804_.m_135370_(SKILL) != SKILL_NONE) {
            tickSkill(level, target);
        } else if (target != null) {
            this.m_21391_(target, 30.0F, 30.0F);
            double distSq = this.m_20280_(target);
            if (--this.skillCooldown <= 0) {
                // Worked choices: 5 blocks away (distSq 25) gives a slam. At 20 blocks (400) a
                // coin flip picks charge or shot. At 30 blocks (900) the result is always a shot.
                int skill = distSq <= 6.0 * 6.0 ? SKILL_SLAM
                        : (this.f_19796_.m_188499_() && distSq <= 24.0 * 24.0 ? SKILL_CHARGE : SKILL_SHOT);
                startSkill(level, skill);
            } else if (distSq > 4.0 * 4.0) {
                this.m_21573_().m_5624_(target, 1.0);
            } else {
                this.m_21573_().m_26573_();
            }
        }
    }

    private void startSkill(ServerLevel level, int skill) {
        this.f_19804_.m_135381_(SKILL, skill);
        // Any skill other than charge or slam gets the shot length.
        this.f_19804_.m_135381_(SKILL_TICK, skill == SKILL_CHARGE ? CHARGE_LENGTH : skill == SKILL_SLAM ? SLAM_LENGTH : SHOT_LENGTH);
        this.m_21573_().m_26573_();
        if (skill == SKILL_CHARGE) {
            // Hits from an earlier charge are forgotten here, so old victims can be struck again.
            this.chargeHits.clear();
            // NEUTRAL on purpose: the client stops the charge sound only within that source.
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundsRegistry.EX0_SKULL_CHARGE.get(),
                    SoundSource.NEUTRAL, 2.5F, 1.0F);
        }
    }

    private void tickSkill(ServerLevel level, LivingEntity target) {
        int skill = this.f_19804_.m_135370_(SKILL);
        // The countdown is decremented locally and written back at the end, so elapsed is 1 on the
        // first tick of a skill.
        int tick = this.f_19804_.m_135370_(SKILL_TICK) - 1;
        int elapsed;
        switch (skill) {
            case SKILL_CHARGE -> {
                elapsed = CHARGE_LENGTH - tick;
                this.m_21573_().m_26573_();
                // During the windup the mob keeps snapping to face the target without moving.
                if (elapsed < CHARGE_WINDUP) {
                    if (target != null) this.m_21391_(target, 360.0F, 360.0F);
                } else {
                    // The direction is locked on the exact windup tick and flattened to the
                    // horizontal. A degenerate vector falls back to +Z, and a missing target uses
                    // the look direction.
                    if (elapsed == CHARGE_WINDUP) {
                        Vec3 to = target != null ? target.m_20182_().m_82546_(this.m_20182_()) : this.m_20154_();
                        to = new Vec3(to.f_82479_, 0.0, to.f_82481_);
                        this.chargeDir = to.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : to.m_82541_();
                    }
                    // tickCharge may return the recoil length after switching SKILL, and that
                    // value is what gets written back below.
                    tick = tickCharge(level, tick, elapsed);
                }
            }
            case SKILL_SHOT -> {
                elapsed = SHOT_LENGTH - tick;
                this.m_21573_().m_26573_();
                if (target != null) this.m_21391_(target, 360.0F, 360.0F);
                // The shot fires at elapsed 20, which is countdown 10. The origin is 0.6 blocks
                // ahead of the head, aimed at the target's mid-height or at a point 32 blocks
                // ahead.
                if (elapsed == SHOT_FIRE) {
                    Vec3 origin = getHeadWorldPos(1.0F).m_82549_(this.m_20154_().m_82541_().m_82490_(0.6));
                    Vec3 aim = target != null
                            ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                            : origin.m_82549_(this.m_20154_().m_82490_(32.0));
                    BossCombat.fireShot(this, origin, aim, 8.0F, 2.4F, "exo_skull_beam");
                }
            }
            case SKILL_SLAM -> {
                elapsed = SLAM_LENGTH - tick;
                this.m_21573_().m_26573_();
                if (target != null) this.m_21391_(target, 360.0F, 360.0F);
                if (elapsed == SLAM_HIT) {
                    // The slam centre is 2 blocks ahead on the horizontal plane, and the shake and
                    // area hit use that point.
                    Vec3 center = this.m_20182_().m_82549_(new Vec3(this.m_20154_().f_82479_, 0.0, this.m_20154_().f_82481_).m_82541_().m_82490_(2.0));
                    this.m_5496_(SoundsRegistry.EX0_SKULL_HIT.get(), 2.0F, 0.8F);
                    sendCollapse(level, BlockPos.m_274446_(center).m_7495_(), this.m_20154_(),
                            ExoSkullCollapsePacket.CollapseEffectType.MELEE_GROUND_SLAM);
                    BossCombat.shakeNearby(level, center, 20.0, 12, 2.5F);
                    hitAround(level, center, 4.5, 10.0F, 1.4);
                }
            }
            default -> this.m_21573_().m_26573_();
        }
        // The local skill value was read before tickCharge ran, so a charge that switched to
        // recoil does not send the end-of-charge collapse. A charge that runs its full length does
        // send it.
        if (tick <= 0) {
            if (skill == SKILL_CHARGE) {
                sendCollapse(level, this.m_20183_().m_7495_(), this.chargeDir, ExoSkullCollapsePacket.CollapseEffectType.CHARGE_COLLAPSE);
            }
            this.f_19804_.m_135381_(SKILL, SKILL_NONE);
            this.f_19804_.m_135381_(SKILL_TICK, 0);
            this.skillCooldown = 30 + this.f_19796_.m_188503_(30);
        } else {
            this.f_19804_.m_135381_(SKILL_TICK, tick);
        }
    }

    /**
     * One running tick of the charge. Returns the (possibly changed) skill tick: hitting a wall
     * switches to the recoil skill after a heavy collapse.
     */
    private int tickCharge(ServerLevel level, int tick, int elapsed) {
        // Wall checks start two ticks into the run, once the collision flag is set. The wall block
        // is half the width plus 0.5 ahead along the charge.
        if (elapsed > CHARGE_WINDUP + 2 && this.f_19862_) {
            BlockPos wall = BlockPos.m_274446_(this.m_20182_().m_82549_(this.chargeDir.m_82490_(this.m_20205_() * 0.5 + 0.5)));
            this.m_5496_(SoundsRegistry.EX0_SKULL_HIT.get(), 2.5F, 0.7F);
            sendCollapse(level, wall, this.chargeDir, ExoSkullCollapsePacket.CollapseEffectType.HEAVY_CHARGE_COLLAPSE);
            BossCombat.shakeNearby(level, this.m_20182_(), 24.0, 15, 3.0F);
            // The push sends the mob 0.4 backwards and 0.2 up. The recoil then counts down 15
            // ticks in the default branch, with navigation stopped.
            this.m_20256_(this.chargeDir.m_82490_(-0.4).m_82520_(0, 0.2, 0));
            this.f_19804_.m_135381_(SKILL, SKILL_RECOIL);
            return RECOIL_LENGTH;
        }
        // Yaw comes from atan2(z, x) in degrees minus 90. For example, direction (0, 0, 1) gives
        // 90 - 90 = 0. Body and head are set to match so the model faces its run.
        float yaw = (float) (Mth.m_14136_(this.chargeDir.f_82481_, this.chargeDir.f_82479_) * 57.2957763671875D) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.m_5616_(yaw);
        // Vertical velocity is kept, so gravity still acts during the charge.
        this.m_20256_(new Vec3(this.chargeDir.f_82479_ * CHARGE_SPEED, this.m_20184_().f_82480_, this.chargeDir.f_82481_ * CHARGE_SPEED));
        // Victims are taken from the bounding box grown by 0.6 and filtered by faction and by the
        // hit set.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.6),
                e -> MaltruantFactionHelper.canTarget(this, e) && !this.chargeHits.contains(e.m_19879_()))) {
            this.chargeHits.add(victim.m_19879_());
            victim.m_6469_(this.m_269291_().m_269333_(this), 12.0F);
            victim.m_147240_(2.0, -this.chargeDir.f_82479_, -this.chargeDir.f_82481_);
            this.m_5496_(SoundsRegistry.EX0_SKULL_HIT.get(), 2.0F, 1.0F);
        }
        return tick;
    }

    /**
     * Candidates come from the mob's box grown by radius and are then kept only within radius of
     * center. Knockback is based on each victim's offset from center.
     */
    private void hitAround(ServerLevel level, Vec3 center, double radius, float damage, double knockback) {
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
                e -> MaltruantFactionHelper.canTarget(this, e))) {
            if (victim.m_20182_().m_82557_(center) > radius * radius) continue;
            victim.m_6469_(this.m_269291_().m_269333_(this), damage);
            Vec3 push = victim.m_20182_().m_82546_(center);
            victim.m_147240_(knockback, -push.f_82479_, -push.f_82481_);
        }
    }

    /**
     * Collapse packets reach players within 64 blocks of the block position.
     */
    private static void sendCollapse(ServerLevel level, BlockPos pos, Vec3 dir, ExoSkullCollapsePacket.CollapseEffectType type) {
        ChronoNetwork.sendToNearbyPlayers(new ExoSkullCollapsePacket(pos, dir, type), level, pos, 64.0);
    }

    // ---- client side ----

    /**
     * Stops the charge sound when a charge ends and throws block debris when it bounces off a
     * wall (the skill switches to recoil).
     */
    private void tickClientSide() {
        int skill = this.f_19804_.m_135370_(SKILL);
        // The method does nothing unless SKILL changed since the last client tick.
        if (skill == this.lastClientSkill) return;
        if (this.lastClientSkill == SKILL_CHARGE) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ExoSkullClientHandler.stopChargeSound(SoundsRegistry.EX0_SKULL_CHARGE.get()));
            // A switch to recoil means a wall hit. Debris uses the block half a width plus 0.6
            // ahead at 0.5 height, and air is skipped.
            if (skill == SKILL_RECOIL) {
                Vec3 ahead = this.m_20182_().m_82549_(this.m_20154_().m_82541_().m_82490_(this.m_20205_() * 0.5 + 0.6)).m_82520_(0, 0.5, 0);
                BlockPos wall = BlockPos.m_274446_(ahead);
                BlockState state = this.m_9236_().m_8055_(wall);
                if (!state.m_60795_()) {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ExoSkullClientHandler.spawnBlockBounceParticles(this.m_9236_(), wall, state));
                }
            }
        }
        this.lastClientSkill = skill;
    }

    // ---- death, sounds ----

    @Override
    public void m_6667_(@Nonnull DamageSource source) {
        super.m_6667_(source);
        // Clearing the skill stops any running skill logic and resets the synced state the client
        // reads.
        this.f_19804_.m_135381_(SKILL, SKILL_NONE);
    }

    /**
     * Longer death so the death animation can play; the renderer suppresses the vanilla tilt.
     */
    @Override
    protected void m_6153_() {
        ++this.f_20919_;
        // Removal runs only on the server, and only once per entity because of the removed check.
        if (this.f_20919_ >= DEATH_TICKS && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected void m_7355_(@Nonnull BlockPos pos, @Nonnull BlockState state) {
        this.m_5496_(SoundsRegistry.EX0_SKULL_WALK.get(), 0.6F, 1.0F);
    }

    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.EX0_SKULL_HURT.get();
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transitions blend over 4 ticks. Death is checked first, skill animations play once, and
        // otherwise walk or idle loops.
        controllers.add(new AnimationController<>(this, "main_controller", 4, state -> {
            if (this.m_21224_()) return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("death"));
            switch (this.f_19804_.m_135370_(SKILL)) {
                case SKILL_CHARGE: return state.setAndContinue(RawAnimation.begin().thenPlay("charge"));
                case SKILL_SHOT: return state.setAndContinue(RawAnimation.begin().thenPlay("shot"));
                case SKILL_SLAM: return state.setAndContinue(RawAnimation.begin().thenPlay("slam"));
                case SKILL_RECOIL: return state.setAndContinue(RawAnimation.begin().thenPlay("recoil"));
                default: break;
            }
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
