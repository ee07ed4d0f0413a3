/*
 * A hostile GeckoLib monster that fades in and out of invisibility, fights with three timed melee
 * skills, follows the target of the MaltruantEntity it was summoned by, and leaves the world after
 * a short invincible phase once its health drops to a tenth. On the server, m_8119_ drives
 * everything in order: it restores a target saved in NBT, syncs with the summoner, breaks blocks
 * behind knocked-back targets, counts down invisibility with sound cues, teleports once while
 * fully invisible, runs handleCombatLogic and then handleInvinciblePhase. Skill, invisibility and
 * phase state live in synced entity data, so getInvisibilityProgress and the animation controller
 * can read it on both sides. m_6469_ filters, caps and redirects incoming damage. m_6667_ replaces
 * normal dying with a frozen 30-tick hold before removal.
 */
package chrono.entity;

import chrono.block.BlockRegistry;
import chrono.compat.PalladiumIntegration;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.sound.SoundsRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Timed state is split between synced data keys, which render-side code reads, and plain int
 * fields that only the server's m_8119_ path advances.
 */
public class SubdoraEntity extends Monster implements GeoEntity {

    // --- 状态变量 ---
    private static final EntityDataAccessor<Integer> INVISIBLE_TICKS =
            SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Turned on when health is at or below 10% of max; while true, m_6469_ rejects every filtered
     * hit, handleCombatLogic is skipped, and handleInvinciblePhase counts toward removal.
     */
    private static final EntityDataAccessor<Boolean> IS_INVINCIBLE_PHASE =
            SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counter that handleInvinciblePhase raises by one per call during the phase; the entity is
     * removed on the call that reads 10 or more, and m_6469_ jumps it straight to 10 when hit.
     */
    private static final EntityDataAccessor<Integer> INVINCIBLE_PHASE_TICKS =
            SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);

    /**
     * 0 means no skill, 1 and 2 are the melee combos picked by startRandomSkill, and SKILL_DODGE
     * is the leap; the value is synced so registerControllers can pick the matching clip.
     */
    private static final EntityDataAccessor<Integer> CURRENT_SKILL =
            SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);

    // 强制显形计时器
    private static final EntityDataAccessor<Integer> VISIBLE_TICKS =
            SynchedEntityData.m_135353_(SubdoraEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Targets hit with knockback, mapped to remaining ticks during which checkKnockbackCollision
     * may break blocks around them; m_8119_ lowers each value by 5 per sweep, so an entry put with
     * 15 is checked three times (15, 10, 5) and removed when it reaches 0.
     */
    private final Map<LivingEntity, Integer> knockbackTicks = new HashMap<>();

    /**
     * Count of skill-free, non-invincible calls after which a new invisibility period starts; it
     * keeps counting while invisible, so an idle entity goes invisible for 60 of every 70 ticks.
     */
    private static final int CYCLE_TICKS = 70;
    /**
     * Length of one invisibility period; with FADE_TICKS at 20 it splits into 20 ticks fading in,
     * 20 fully hidden and 20 fading out.
     */
    private static final int INVISIBLE_DURATION = 60;
    private static final int FADE_TICKS = 20;
    /**
     * Upper bound on a single hit's damage unless PalladiumIntegration marks the source as
     * powered.
     */
    private static final float MAX_HURT_AMOUNT = 2.5f;
    private static final float LOCK_HEALTH_THRESHOLD = 15.0f;
    private static final int SKILL_COOLDOWN = 60;

    /**
     * Kept apart from 1 and 2 so startRandomSkill never picks the leap; only startDodgeSkill sets
     * it.
     */
    private static final int SKILL_DODGE = 6;

    /**
     * INVISIBLE_TICKS as read on the previous server call, before that call's decrement; compared
     * with the current read to detect the edges that trigger sounds.
     */
    private int lastInvisibleTicks = 0;
    /**
     * Throttles the knockback sweep in m_8119_ to once every 5 calls, which is why each sweep
     * subtracts 5.
     */
    private int collisionCheckTimer = 0;
    /**
     * Limits teleportAroundTarget to one use per invisibility period; cleared on the first call
     * that reads INVISIBLE_TICKS as 0.
     */
    private boolean hasTeleportedThisInvis = false;

    private static final String TAG_MALTRUANT = "Maltruant";
    private static final String TAG_EXO_SKULL = "Exo_Skull";
    /**
     * Added to the entity through m_20049_ in the constructor.
     */
    private static final String TAG_SUBDORA = "Subdora";

    /**
     * Advanced only in m_8119_ while no skill runs and the phase is off; finishSkill resets it, so
     * a finished skill restarts the 70-call wait.
     */
    private int cycleTimer = 0;
    private int skillTimer = 0;
    /**
     * Step counter for the running skill, reset to 0 when a skill starts; executeSkillLogic fires
     * hits on exact values and registerControllers compares it with the same end values.
     */
    private int attackTick = 0;
    private int hitsTakenDuringSkill = 0;
    private int hitsTakenDuringVisible = 0;

    private int invisHealTimer = 0;
    private static final int HEAL_INTERVAL = 100;
    private static final float HEAL_AMOUNT_PER_SECOND = 2.0f;
    /**
     * Resolved each server call by syncSummonerTarget; saved and loaded under the key
     * SummonerUUID.
     */
    private UUID summonerUUID = null;
    private UUID persistedTargetUUID = null; // target read from NBT, kept until it can be restored.
    private boolean persistedTargetRestored = true; // true once the saved target has been restored or given up.

    /**
     * Per-instance GeckoLib animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Applied to the movement attribute only inside m_7023_'s fluid branch; with the attribute's
     * base 0.6 the swim speed is 1.08.
     */
    private static final double SWIM_SPEED_MULTIPLIER = 1.8;
    /**
     * Scales the vertical input while swimming; the target-seeking swim uses 80% of it, which is
     * 0.28.
     */
    private static final double SWIM_UPWARD_SPEED = 0.35;

    // 濒死延迟 1.5 秒
    private int idleDeathTicks = 0;
    /**
     * m_6667_ sets idleDeathTicks to this value; m_8119_ counts it down on the server and removes
     * the entity when it reaches 0, so removal happens on the 30th server call of the hold.
     */
    private static final int IDLE_DEATH_HOLD_TICKS = 30;

    // 允许潜意识仇恨的最大范围（不做视野/路径限制，只看距离）
    private static final double MAX_SUMMONER_ASSIST_RANGE = 16.0;

    public SubdoraEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Passes 300 to m_20301_ before anything else runs on the new entity.
        this.m_20301_(300);
        this.m_20049_(TAG_SUBDORA);
    }

    /**
     * Starts from Mob's base attribute builder and overrides six attributes, including the 60.0
     * that the 10% low-health checks scale from (a threshold of 6.0 health).
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22284_, 35.0)
                .m_22268_(Attributes.f_22285_, 18.0)
                .m_22268_(Attributes.f_22279_, 0.6)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Each key must be defined here with its default before any m_135370_ or m_135381_ call on it;
     * all five start at 0 or false, meaning visible, no skill, no phase.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(INVISIBLE_TICKS, 0);
        this.f_19804_.m_135372_(IS_INVINCIBLE_PHASE, false);
        this.f_19804_.m_135372_(INVINCIBLE_PHASE_TICKS, 0);
        this.f_19804_.m_135372_(CURRENT_SKILL, 0);
        this.f_19804_.m_135372_(VISIBLE_TICKS, 0);
    }

    /**
     * Saves the current target only if it is alive; otherwise it re-saves a loaded target that has
     * not been rebound yet, so saving again before the rebind succeeds does not drop it.
     */
    @Override
    public void m_7380_(@Nonnull CompoundTag tag) {
        super.m_7380_(tag);
        if (this.summonerUUID != null) {
            tag.m_128362_("SummonerUUID", this.summonerUUID);
        }
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null && currentTarget.m_6084_()) {
            tag.m_128362_("ChronoTargetUUID", currentTarget.m_20148_());
        } else if (this.persistedTargetUUID != null && !this.persistedTargetRestored) {
            tag.m_128362_("ChronoTargetUUID", this.persistedTargetUUID);
        }
    }

    /**
     * A present ChronoTargetUUID marks the target as not yet restored, which makes
     * restorePersistedTargetIfNeeded retry on later server calls; a missing key clears both
     * fields.
     */
    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        this.summonerUUID = tag.m_128403_("SummonerUUID") ? tag.m_128342_("SummonerUUID") : null;
        if (tag.m_128403_("ChronoTargetUUID")) {
            this.persistedTargetUUID = tag.m_128342_("ChronoTargetUUID");
            this.persistedTargetRestored = false;
        } else {
            this.persistedTargetUUID = null;
            this.persistedTargetRestored = true;
        }
    }

    /**
     * Called from m_8119_ on the server until it either rebinds the saved target as both target
     * and attacker or gives up; a client level returns early without marking anything, and a
     * target that is absent, dead or not targetable is retried on the next call.
     */
    private void restorePersistedTargetIfNeeded() {
        if (this.persistedTargetRestored) {
            return;
        }
        if (this.persistedTargetUUID == null) {
            this.persistedTargetRestored = true; // nothing to restore.
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity candidate = serverLevel.m_8791_(this.persistedTargetUUID);
        if (candidate instanceof LivingEntity living && living.m_6084_() && isAttackableTarget(living)) {
            this.m_6710_(living);
            this.m_6703_(living);
            this.persistedTargetRestored = true;
            this.persistedTargetUUID = null;
            return;
        }
        if (this.f_19797_ > 600) {
            this.persistedTargetRestored = true; // give up once the entity has lived 600 ticks without finding the target.
            this.persistedTargetUUID = null;
        }
    }

    public UUID getSummonerUUID() { return summonerUUID; }
    public void setSummonerUUID(UUID summonerUUID) { this.summonerUUID = summonerUUID; }

    /**
     * True during the phase or at low health; with the base 60 max health that is any health of
     * 6.0 or less.
     */
    public boolean isSelfHandlingLowHpEscape() {
        return this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE) || this.m_21223_() <= this.m_21233_() * 0.1f;
    }

    /**
     * Does nothing unless the saved summoner resolves to a live MaltruantEntity. The entity keeps
     * its own target or last attacker if either is alive, targetable and within 16 blocks of the
     * summoner; otherwise it takes the summoner's shared target, or, when there is none, drops
     * target, attacker, current skill and path.
     */
    private void syncSummonerTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (summonerUUID == null) return;

        Entity summoner = serverLevel.m_8791_(summonerUUID);

        if (summoner instanceof MaltruantEntity maltruant && summoner.m_6084_()) {
            LivingEntity myTarget = this.m_5448_();
            LivingEntity myHurtBy = this.m_21188_();
            // Distance is measured from the target to the summoner, not to this entity, so a
            // target 20 blocks from the summoner is abandoned even if it stands next to this
            // entity.
            boolean hasOwnTargetInRange = myTarget != null
                    && myTarget.m_6084_()
                    && MaltruantFactionHelper.canTarget(this, myTarget)
                    && myTarget.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;
            boolean hasRecentAttackerInRange = myHurtBy != null
                    && myHurtBy.m_6084_()
                    && MaltruantFactionHelper.canTarget(this, myHurtBy)
                    && myHurtBy.m_20270_(maltruant) <= MAX_SUMMONER_ASSIST_RANGE;

            if (!hasOwnTargetInRange && !hasRecentAttackerInRange) {
                LivingEntity summonTarget = maltruant.getSummonSharedTarget();

                if (summonTarget != null) {
                    if (this.m_5448_() != summonTarget) {
                        this.m_6710_(summonTarget);
                    }
                    if (this.m_21188_() != summonTarget) {
                        this.m_6703_(summonTarget);
                    }
                } else if (this.m_5448_() != null || this.m_21188_() != null) {
                    this.m_6710_(null);
                    this.m_6703_(null);
                    // Clearing CURRENT_SKILL here ends a skill midway, and the next
                    // handleCombatLogic call starts fresh.
                    this.f_19804_.m_135381_(CURRENT_SKILL, 0);
                    this.m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * Shared filter for retargeting, the restored target and performDamageInFront: rejects null,
     * entities for which m_21224_ is true, and those MaltruantFactionHelper.canTarget refuses.
     */
    private boolean isAttackableTarget(LivingEntity entity) {
        return entity != null && !entity.m_21224_() && MaltruantFactionHelper.canTarget(this, entity);
    }

    /**
     * The order of checks decides what each hit does, and every rejected case returns false
     * without calling super.
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // This one damage type goes straight to super before any other check, so it skips the
        // friendly-fire test, the immunity list, the damage cap and the low-health lock.
        if (source.m_276093_(DamageTypes.f_286979_)) return super.m_6469_(source, amount);
        if (MaltruantFactionHelper.isFriendlyFire(source, this)) return false;

        // 仇恨锁
        Entity sourceEntity = source.m_7639_();
        // Runs before the immunity checks, so even a hit that is ignored below still makes a valid
        // attacker the target, cancels invisibility and stops the current path.
        if (sourceEntity instanceof LivingEntity attacker && isAttackableTarget(attacker)) {
            this.m_6710_(attacker);
            this.skillTimer = SKILL_COOLDOWN;
            this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
            this.m_21573_().m_26573_();
        }

        // Damage types in this list are rejected outright and do not count as hits taken during a
        // skill.
        if (source.m_276093_(DamageTypes.f_268612_) ||
                source.m_276093_(DamageTypes.f_268671_) ||
                source.m_276093_(DamageTypes.f_268722_) ||
                source.m_276093_(DamageTypes.f_268468_) ||
                source.m_276093_(DamageTypes.f_268546_) ||
                source.m_276093_(DamageTypes.f_268434_) ||
                source.m_276093_(DamageTypes.f_268534_) ||
                source.m_276093_(DamageTypes.f_268739_) ||
                source.m_276093_(DamageTypes.f_268714_)) {
            return false;
        }

        if (this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) {
            // Setting the counter to 10 makes the next handleInvinciblePhase call reach its
            // removal check, so a hit during the phase shortens it to one more call.
            this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, 10);
            return false;
        }

        if (this.f_19804_.m_135370_(CURRENT_SKILL) > 0) {
            this.hitsTakenDuringSkill++;
        }

        // At most 2.5 reaches super.m_6469_ for ordinary sources, so from 60 health it takes at
        // least 22 such hits before health is at or below 6.
        if (!PalladiumIntegration.isPalladiumPoweredAttack(source)) {
            amount = Math.min(amount, MAX_HURT_AMOUNT);
        }

        // Checks health before this hit is applied: a hit arriving at 10% or less is discarded,
        // and on the server it starts the phase directly, without the item roll or portal that
        // handleInvinciblePhase adds.
        if (this.m_21223_() <= this.m_21233_() * 0.1f) {
            if (!this.m_9236_().f_46443_ && !this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) {
                this.f_19804_.m_135381_(IS_INVINCIBLE_PHASE, true);
                this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, 0);
                this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
                this.m_6842_(false);
                this.m_21573_().m_26573_();
                this.m_20256_(Vec3.f_82478_);
                this.m_6710_(null);
            }
            return false;
        }

        Entity attackerEntity = source.m_7639_();
        if (attackerEntity instanceof LivingEntity livingAttacker) {
            if (isAttackableTarget(livingAttacker)) {
                this.m_6710_(livingAttacker);
            }
        }

        boolean result = super.m_6469_(source, amount);
        if (result) this.f_19802_ = 5;
        return result;
    }

    /**
     * Empty body: calls to m_147240_ leave this entity's motion unchanged for any strength and
     * direction.
     */
    @Override
    public void m_147240_(double strength, double dx, double dz) {}
    /**
     * Both overrides switch off once invisibility progress passes 0.8, which with partialTick 0
     * holds while 17 to 43 invisibility ticks remain.
     */
    @Override
    public boolean m_142065_() { return this.getInvisibilityProgress(0) <= 0.8f; }
    @Override
    public boolean m_6097_() { return super.m_6097_() && this.getInvisibilityProgress(0) <= 0.8f; }

    /**
     * Clears target and path on every Mob within 32 blocks whose target is this entity; called
     * while progress is above 0.8, on each server call with invisibility left, and when the phase
     * starts.
     */
    private void forceNearbyMobsDropTarget() {
        double range = 32.0;
        this.m_9236_().m_6443_(Mob.class, this.m_20191_().m_82400_(range), (mob) -> mob.m_5448_() == this)
                .forEach(mob -> {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                });
    }

    /**
     * Takes the target's box moved by its current motion and grown by 0.1, and walks every block
     * position it covers after rounding its bounds with Mth.m_14107_. Each solid block whose
     * collision box intersects it has a 60% chance to break through m_46961_ with true.
     */
    private void checkKnockbackCollision(LivingEntity target) {
        AABB targetBox = target.m_20191_().m_82383_(target.m_20184_()).m_82400_(0.1);
        Iterable<BlockPos> positions = BlockPos.m_121976_(
                Mth.m_14107_(targetBox.f_82288_),
                Mth.m_14107_(targetBox.f_82289_),
                Mth.m_14107_(targetBox.f_82290_),
                Mth.m_14107_(targetBox.f_82291_),
                Mth.m_14107_(targetBox.f_82292_),
                Mth.m_14107_(targetBox.f_82293_)
        );

        for (BlockPos pos : positions) {
            // Blocks at or below this entity's Y are skipped, so with the entity at Y 64.0 a block
            // at 64 stays and one at 65 can break.
            if (pos.m_123342_() <= this.m_20186_()) continue;
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60812_(this.m_9236_(), pos);
            if (shape.m_83281_()) continue;

            float destroySpeed = state.m_60800_(this.m_9236_(), pos);
            // Negative hardness, hardness of 40 or more, and the blocks in isProtectedBlock are
            // never broken here.
            if (destroySpeed < 0.0f || destroySpeed >= 40.0f || isProtectedBlock(state.m_60734_())) {
                continue;
            }

            if (targetBox.m_82381_(shape.m_83215_().m_82338_(pos))) {
                if (this.m_9236_().f_46441_.m_188501_() < 0.6f) this.m_9236_().m_46961_(pos, true);
            }
        }
    }

    /**
     * The six registry blocks listed here are exempt from checkKnockbackCollision.
     */
    private boolean isProtectedBlock(Block block) {
        return block == BlockRegistry.TIME_BOMB_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_KEY_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_HEX_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get() ||
                block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get();
    }

    @Override
    public void m_8119_() {
        // While the death hold runs, super still runs and f_20919_ is reset to 0; on the server
        // motion is zeroed, m_21557_ gets true and the countdown ends in removal, and the method
        // returns before any combat or invisibility logic.
        if (this.idleDeathTicks > 0) {
            super.m_8119_();
            this.f_20919_ = 0;
            if (!this.m_9236_().f_46443_) {
                this.m_20256_(Vec3.f_82478_);
                this.f_19812_ = true;
                this.m_21557_(true);
                idleDeathTicks--;
                if (idleDeathTicks <= 0 && !this.m_213877_()) {
                    this.m_146870_();
                }

            }
            return;
        }

        super.m_8119_();

        // Outside the hold, a positive f_20919_ on the server removes the entity at once, before
        // targeting or combat run.
        if (!this.m_9236_().f_46443_ && this.f_20919_ > 0 && !this.m_213877_()) {
            this.m_146870_();
            return;
        }

        if (!this.m_9236_().f_46443_) {
            restorePersistedTargetIfNeeded(); // rebind the target saved in NBT after loading.
            syncSummonerTarget();
        }

        // Every fifth call, each live tracked target gets one block-breaking check and loses 5
        // ticks; dead or null entries are dropped.
        if (++this.collisionCheckTimer >= 5) {
            this.collisionCheckTimer = 0;
            Iterator<Map.Entry<LivingEntity, Integer>> iter = this.knockbackTicks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<LivingEntity, Integer> entry = iter.next();
                LivingEntity target = entry.getKey();
                if (target != null && target.m_6084_()) {
                    this.checkKnockbackCollision(target);
                    int ticksLeft = entry.getValue() - 5;
                    if (ticksLeft <= 0) iter.remove();
                    else entry.setValue(ticksLeft);
                } else {
                    iter.remove();
                }
            }
        }

        if (this.getInvisibilityProgress(0) > 0.8f) {
            this.forceNearbyMobsDropTarget();
        }

        // 强制显形计时
        int visible = this.f_19804_.m_135370_(VISIBLE_TICKS);
        // A positive VISIBLE_TICKS counts down and forces m_6842_(false), and
        // getInvisibilityProgress returns 0 for it as well.
        if (visible > 0) {
            this.f_19804_.m_135381_(VISIBLE_TICKS, visible - 1);
            this.m_6842_(false);
        } else {
            this.m_6842_(this.getInvisibilityProgress(0) > 0.8f);
        }

        if (!this.m_9236_().f_46443_) {
            // invTicks keeps the value read before this decrement, and everything below compares
            // against that earlier value.
            int invTicks = this.f_19804_.m_135370_(INVISIBLE_TICKS);
            if (invTicks > 0) this.f_19804_.m_135381_(INVISIBLE_TICKS, invTicks - 1);

            // Three sound cues: invisibility starting, the fade-out starting, and a period cut
            // short. In a natural countdown, the sound plays when the read goes from 21 to 20; the
            // third branch fires only when the count drops from above 20 straight to 0, for
            // example after m_6469_ or a skill start zeroes it.
            if (this.lastInvisibleTicks <= 0 && invTicks > 0) {
                this.m_5496_(SoundsRegistry.SUBDORA_INVISIBLE.get(), 1.0f, this.m_9236_().f_46441_.m_188501_() * 0.2f + 0.9f);
            }
            else if (this.lastInvisibleTicks > FADE_TICKS && invTicks <= FADE_TICKS && invTicks > 0) {
                this.m_5496_(SoundsRegistry.SUBDORA_INVISIBLE.get(), 1.0f, this.m_9236_().f_46441_.m_188501_() * 0.2f + 0.9f);
            }
            else if (this.lastInvisibleTicks > FADE_TICKS && invTicks <= 0) {
                this.m_5496_(SoundsRegistry.SUBDORA_INVISIBLE.get(), 1.0f, this.m_9236_().f_46441_.m_188501_() * 0.2f + 0.9f);
            }
            this.lastInvisibleTicks = invTicks;

            if (!this.m_9236_().f_46443_) {
                if (invTicks > 0) {
                    this.forceNearbyMobsDropTarget();

                    // 完全隐身后瞬移一次
                    if (!this.hasTeleportedThisInvis && this.getInvisibilityProgress(0) >= 1.0f) {
                        LivingEntity target = this.m_5448_();
                        if (target != null) {
                            this.teleportAroundTarget(target);
                            this.hasTeleportedThisInvis = true;
                            this.m_21573_().m_26573_(); // 强制停止移动
                        }
                    }
                } else {
                    this.hasTeleportedThisInvis = false;
                }

                // Combat logic runs before the phase check, so a call that finds health at 10% or
                // less still acts once more before the phase turns on.
                if (!this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) this.handleCombatLogic();
                this.handleInvinciblePhase();
            }

            // cycleTimer only advances with no skill and the phase off; at 70 it restarts the
            // 60-tick invisibility and clears the visible-hit count.
            if (!this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) {
                if (this.f_19804_.m_135370_(CURRENT_SKILL) == 0) {
                    this.cycleTimer++;
                    if (this.cycleTimer >= CYCLE_TICKS) {
                        this.cycleTimer = 0;
                        this.f_19804_.m_135381_(INVISIBLE_TICKS, INVISIBLE_DURATION);
                        this.hitsTakenDuringVisible = 0;
                    }
                }
            }

            this.invisHealTimer = 0;

            // Re-applies m_6842_ from the current progress after the invisibility count and the
            // skill logic may have changed it this call.
            this.m_6842_(this.getInvisibilityProgress(0) > 0.8f);
        }
    }

    // 在目标周围随机位置瞬移
    private void teleportAroundTarget(LivingEntity target) {
        double minRange = 4.0;
        double maxRange = 8.0;

        double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
        double distance = minRange + (maxRange - minRange) * this.f_19796_.m_188500_();

        double xOffset = Math.cos(angle) * distance;
        double zOffset = Math.sin(angle) * distance;

        double newX = target.m_20185_() + xOffset;
        double newZ = target.m_20189_() + zOffset;
        double newY = target.m_20186_(); // 与目标保持同一高度

        this.m_6021_(newX, newY, newZ);
        this.m_21391_(target, 360, 360);
    }

    // 跃击技能：开始时解除隐身
    private void startDodgeSkill(LivingEntity target) {
        this.f_19804_.m_135381_(CURRENT_SKILL, SKILL_DODGE);
        this.attackTick = 0;
        this.skillTimer = 0;
        this.hitsTakenDuringSkill = 0;
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
        if (target != null) this.m_21391_(target, 360, 360);
    }

    /**
     * With no live target it clears the skill. While more than 20 invisibility ticks remain it
     * only backs away 8 blocks, if the target is within 4 blocks and the current path is finished.
     * Otherwise it starts a skill when idle, or advances the running one.
     */
    private void handleCombatLogic() {
        LivingEntity target = this.m_5448_();

        // 没有仇恨对象时清空技能
        if (target == null || !target.m_6084_()) {
            this.f_19804_.m_135381_(CURRENT_SKILL, 0);
            return;
        }

        int currentSkill = this.f_19804_.m_135370_(CURRENT_SKILL);
        int invTicks = this.f_19804_.m_135370_(INVISIBLE_TICKS);

        // During the last 20 ticks of fading out the entity may already start a skill, and
        // starting one zeroes the rest of the period.
        if (invTicks > FADE_TICKS) {
            if (this.m_20280_(target) < 16.0 && this.m_21573_().m_26571_()) {
                this.escapeFromTarget(target, 8.0);
            }
            return;
        }

        if (currentSkill == 0) {
            double distSq = this.m_20280_(target);
            double yDiff = target.m_20186_() - this.m_20186_();

            // The leap triggers when the target is 5 to 10 blocks higher, both ends included, for
            // example on a ledge 7 blocks up; this check comes before the melee range test.
            if (yDiff <= 10.0 && yDiff >= 5.0) {
                this.startDodgeSkill(target);
                return;
            }

            // 2.25 is 1.5 squared, so melee starts within 1.5 blocks; otherwise the entity paths
            // toward the target at speed 1.0.
            if (distSq <= 2.25 || this.isTargetInFront(target, 1.5)) {
                this.startRandomSkill();
            } else {
                this.m_21573_().m_5624_(target, 1.0);
            }
        } else {
            this.executeSkillLogic(target, currentSkill);
        }
    }

    /**
     * The target counts as in front when it is within maxDistance and the dot product of the
     * normalized look and the direction to it exceeds 0.7, which is a cone of about 45.6 degrees
     * to each side.
     */
    private boolean isTargetInFront(LivingEntity target, double maxDistance) {
        if (target == null) return false;
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
        double distanceSq = toTarget.m_82556_();
        if (distanceSq > maxDistance * maxDistance) return false;
        Vec3 look = this.m_20154_().m_82541_();
        Vec3 dirToTarget = toTarget.m_82541_();
        double dot = look.m_82526_(dirToTarget);
        return dot > 0.7;
    }

    private void startRandomSkill() {
        // A random boolean picks combo 1 or 2 with equal odds.
        this.f_19804_.m_135381_(CURRENT_SKILL, this.m_9236_().f_46441_.m_188499_() ? 1 : 2);
        this.attackTick = 0;
        this.hitsTakenDuringSkill = 0;
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(INVISIBLE_TICKS, 0);
        LivingEntity target = this.m_5448_();
        if (target != null) this.m_21391_(target, 360, 360);
    }

    /**
     * Skills run on attackTick frames: combo 1 hits at 10 and 30 and ends at 36, combo 2 hits at
     * 15 and 24 and ends at 43, and the leap strikes at 30 and ends at 35. In each skill only the
     * second hit adds knockback and 15 ticks of block breaking.
     */
    private void executeSkillLogic(LivingEntity target, int skill) {
        this.attackTick++;
        this.m_21391_(target, 360, 360);

        int knockbackDuration = 0;

        if ((skill == 1 || skill == 2) && this.attackTick == 1) {
            this.m_5496_(SoundsRegistry.SUBDORA_KICK.get(), 1.0f, this.m_9236_().f_46441_.m_188501_() * 0.2f + 0.9f);
        }

        if (skill == 1) {
            if (this.attackTick == 10) this.performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 0.0f);
            if (this.attackTick == 30) {
                this.performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 2.0f);
                knockbackDuration = 15;
            }
            if (this.attackTick >= 36) this.finishSkill(target);
        }
        else if (skill == 2) {
            if (this.attackTick == 15) {
                this.performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 0.0f);
                // The upward push of 0.6 is applied to the target whether or not the hit at frame
                // 15 landed on it.
                target.m_5997_(0, 0.6, 0);
            }
            if (this.attackTick == 24) {
                this.performDamageInFront(2.0f, 3.0f, 3.0f, 2.0f, 2.0f);
                knockbackDuration = 15;
            }
            if (this.attackTick >= 43) this.finishSkill(target);
        }
        else if (skill == SKILL_DODGE) {
            if (this.attackTick == 30) {
                // The leap places the entity 0.5 above the target's position and then deals a flat
                // 2.0 damage that does not use the front box.
                Vec3 jumpPos = target.m_20182_().m_82520_(0, 0.5, 0);
                this.m_6021_(jumpPos.f_82479_, jumpPos.f_82480_, jumpPos.f_82481_);
                this.m_5496_(SoundsRegistry.SUBDORA_JUMP.get(), 1.0f, this.m_9236_().f_46441_.m_188501_() * 0.2f + 0.9f);

                target.m_6469_(this.m_269291_().m_269333_(this), 2.0f);
                spawnAttackHitParticles(target);

                // 目标在空中时取消飞行并向下击落
                if (!target.m_20096_()) {
                    if (target instanceof Player player) {
                        player.m_150110_().f_35935_ = false;
                        player.m_6885_();
                    }
                    Vec3 knockDown = new Vec3(0, -1.6, 0);
                    target.m_20256_(knockDown);
                    target.f_19812_ = true;
                } else {
                    Vec3 knockDir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    target.m_5997_(knockDir.f_82479_ * 1.5, 0.4, knockDir.f_82481_ * 1.5);
                }

                this.knockbackTicks.put(target, 15);
            }
            if (this.attackTick >= 35) this.finishSkill(target);
        }

        // Combos record knockback after the frame logic, so the second hit's target gets 15 ticks
        // of block checks; the leap has already put its own entry above.
        if (knockbackDuration > 0) this.knockbackTicks.put(target, knockbackDuration);
    }

    @Override
    protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
        return SoundsRegistry.SUBDORA_HURT.get();
    }

    /**
     * Ignores calls during the hold or after removal. On the server, a cancelled Forge death event
     * stops everything; otherwise drops and experience are handled inside try blocks that discard
     * any Throwable, and the entity is frozen and stripped of its target. On both sides, health is
     * then set to 0.001 and the hold starts, so m_8119_ takes the hold path from then on.
     */
    @Override
    public void m_6667_(@Nonnull DamageSource source) {
        if (this.idleDeathTicks > 0 || this.m_213877_()) return;

        if (!this.m_9236_().f_46443_) {
            if (ForgeHooks.onLivingDeath(this, source)) return;
            try {
                this.captureDrops(new ArrayList<>());
                this.m_6668_(source);
            }
            catch (Throwable ignored) {}

            if (this.m_6149_()) {
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    try {
                        // Experience comes from ForgeEventFactory.getExperienceDrop and spawns as
                        // orbs only when the result is positive.
                        int xp = ForgeEventFactory.getExperienceDrop(this, this.f_20888_, this.m_213860_());
                        if (xp > 0) ExperienceOrb.m_147082_(serverLevel, this.m_20182_(), xp);
                    }
                    catch (Throwable ignored) {}
                }
            }

            this.m_21557_(true);
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            this.m_21573_().m_26573_();
            this.m_6710_(null);
        }

        this.m_21153_(0.001f);
        this.idleDeathTicks = IDLE_DEATH_HOLD_TICKS;
    }

    /**
     * Builds an axis-aligned box whose center sits depth/2 along the look vector; it spans width
     * on X, depth on Z and height upward from the center's Y, whatever the facing. With the 2, 3,
     * 3 arguments used by every skill, that is a 2 by 3 by 3 box centered 1.5 blocks ahead. Every
     * attackable entity inside takes amount and gets particles.
     */
    private void performDamageInFront(float width, float height, float depth, float amount, float knockback) {
        Vec3 pos = this.m_20182_();
        Vec3 look = this.m_20154_().m_82541_();
        Vec3 center = pos.m_82549_(look.m_82490_(depth / 2));
        AABB box = new AABB(center.f_82479_ - width / 2, center.f_82480_, center.f_82481_ - depth / 2,
                center.f_82479_ + width / 2, center.f_82480_ + height, center.f_82481_ + depth / 2);

        this.m_9236_().m_6443_(LivingEntity.class, box, this::isAttackableTarget)
                .forEach(target -> {
                    target.m_6469_(this.m_269291_().m_269333_(this), amount);
                    if (!this.m_9236_().f_46443_ && target instanceof ServerPlayer player) {
                        // 震屏 20 tick，强度 2.0
                        ChronoNetwork.sendToPlayer(new CameraShakePacket(20, 2f), player);
                    }
                    spawnAttackHitParticles(target);

                    // Knockback follows the horizontal part of the look vector scaled by
                    // knockback, with a fixed 0.1 lift, and only knockback hits try to break the
                    // block at the target.
                    if (knockback > 0) {
                        Vec3 vec = this.m_20154_().m_82541_().m_82490_(knockback);
                        target.m_5997_(vec.f_82479_, 0.1, vec.f_82481_);
                    }

                    if (knockback > 0) checkAndDestroyBlock(target);
                });
    }

    /**
     * Checks only the single block at the target's position, found by casting each coordinate to
     * int. It breaks that block with a 60% chance when its collision bounds intersect the target's
     * motion-shifted box, its hardness is 5 or less and it lies above this entity's Y.
     */
    private void checkAndDestroyBlock(LivingEntity target) {
        AABB targetBox = target.m_20191_().m_82383_(target.m_20184_());
        BlockPos blockPos = new BlockPos((int) target.m_20182_().f_82479_, (int) target.m_20182_().f_82480_, (int) target.m_20182_().f_82481_);
        BlockState blockState = this.m_9236_().m_8055_(blockPos);
        VoxelShape shape = blockState.m_60812_(this.m_9236_(), blockPos);
        if (!shape.m_83281_() && shape.m_83215_().m_82381_(targetBox)) {
            float destroySpeed = blockState.m_60800_(this.m_9236_(), blockPos);
            if (destroySpeed <= 5.0f && blockPos.m_123342_() > this.m_20186_()) {
                if (this.m_9236_().f_46441_.m_188501_() < 0.6f) this.m_9236_().m_46961_(blockPos, true);
            }
        }
    }

    // 打击粒子特效
    private void spawnAttackHitParticles(LivingEntity target) {
        // Particles are sent from the server level only, so calls on the client return without
        // effect.
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Both bursts are centered at half the target's height; the first spreads 15 particles
        // across 0.4 of its width and 0.3 of its height, and the second sends 8 in a narrow
        // vertical spread.
        Vec3 pos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

        serverLevel.m_8767_(ParticleTypes.f_123797_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                15, target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, 0.15);

        serverLevel.m_8767_(ParticleTypes.f_123766_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0, 0.2, 0, 0.05);
    }

    /**
     * Every completed skill goes straight into a fresh 60-tick invisibility and a 6-block retreat;
     * resetting cycleTimer keeps the automatic cycle from starting another period soon after.
     */
    private void finishSkill(LivingEntity target) {
        this.f_19804_.m_135381_(CURRENT_SKILL, 0);
        this.skillTimer = 0;
        this.cycleTimer = 0;
        this.f_19804_.m_135381_(INVISIBLE_TICKS, INVISIBLE_DURATION);
        this.hitsTakenDuringVisible = 0;
        this.escapeFromTarget(target, 6.0);
    }

    /**
     * Aims away from the target along the line between them, scaled to distance, and paths there
     * at speed 0.8.
     */
    private void escapeFromTarget(LivingEntity target, double distance) {
        Vec3 dir = this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(distance);
        Vec3 dest = this.m_20182_().m_82549_(dir);
        this.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 0.8);
    }

    /**
     * Health can fall to 6 or less through a hit that m_6469_ let through; the next call here then
     * starts the phase with the 10% item roll and a TIME_PORTAL spawn. m_6469_ starts the phase
     * directly only if another hit arrives first.
     */
    private void handleInvinciblePhase() {
        boolean isInvincible = this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE);
        int invincibleTicks = this.f_19804_.m_135370_(INVINCIBLE_PHASE_TICKS);

        if (this.m_21223_() <= this.m_21233_() * 0.1f && !isInvincible) {

            // 概率掉落皮肤物品
            if (!this.m_9236_().f_46443_ && this.m_9236_().f_46441_.m_188501_() < 0.1f) { // 10% 概率
                // Looked up by resource location at drop time; nothing is dropped if the registry
                // returns null or Items.f_41852_.
                ResourceLocation skinLocation = new ResourceLocation("untapped", "merlinisapien_skin");
                Item skinItem = ForgeRegistries.ITEMS.getValue(skinLocation);

                if (skinItem != null && skinItem != Items.f_41852_) {
                    this.m_19998_(skinItem); // 直接掉落物品
                }
            }

            this.f_19804_.m_135381_(IS_INVINCIBLE_PHASE, true);
            this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, 0);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_6710_(null);
            this.forceNearbyMobsDropTarget();

            // 在当前位置生成 time_portal 实体
            if (!this.m_9236_().f_46443_) {
                EntityType<?> timePortalType = EntityRegistry.TIME_PORTAL.get();
                Entity timePortal = timePortalType.m_20615_(this.m_9236_());
                if (timePortal != null) {
                    timePortal.m_20035_(BlockPos.m_274446_(this.m_20182_()), this.m_146908_(), this.m_146909_());
                    this.m_9236_().m_7967_(timePortal);
                }
            }
        }
        // Uses the flag read at the top, so the call that turns the phase on does not count. Later
        // calls read 0 through 10, and the one reading 10 removes the entity, 11 calls after the
        // phase began.
        if (isInvincible) {
            this.f_19804_.m_135381_(INVINCIBLE_PHASE_TICKS, invincibleTicks + 1);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            if (invincibleTicks >= 10) this.m_146870_();
        }
    }

    /**
     * Maps the remaining invisibility ticks to an opacity ramp from 0 to 1; partialTick shifts the
     * elapsed count by a fraction. For example, 50 ticks left gives 10 elapsed and 0.5, 30 left is
     * in the plateau and gives 1.0, and 10 left gives 50 elapsed and 0.5 on the way out.
     */
    public float getInvisibilityProgress(float partialTick) {
        if (this.f_19804_.m_135370_(VISIBLE_TICKS) > 0) return 0.0f; // 强显形优先级最高
        int ticksLeft = this.f_19804_.m_135370_(INVISIBLE_TICKS);
        if (ticksLeft <= 0) return 0.0f;

        float elapsed = INVISIBLE_DURATION - (ticksLeft - partialTick);
        if (elapsed < FADE_TICKS) return elapsed / FADE_TICKS;
        else if (elapsed < (INVISIBLE_DURATION - FADE_TICKS)) return 1.0f;
        else return 1.0f - ((elapsed - (INVISIBLE_DURATION - FADE_TICKS)) / FADE_TICKS);
    }

    @Override
    public float getStepHeight() { return 1.5f; }

    /**
     * Outside fluid, the normal super path runs. In fluid, the input is rotated by yaw and scaled
     * by the swim speed, and the result is set as motion. super then gets a zero vector so that
     * input is not applied a second time.
     */
    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        if (!this.m_20069_() && !this.m_5842_()) {
            super.m_7023_(travelVector);
            return;
        }
        double x = travelVector.f_82479_;
        double y = travelVector.f_82480_;
        double z = travelVector.f_82481_;
        double speed = this.m_21133_(Attributes.f_22279_) * SWIM_SPEED_MULTIPLIER;
        float yaw = this.m_146908_();
        double sinYaw = Math.sin(Math.toRadians(yaw));
        double cosYaw = Math.cos(Math.toRadians(yaw));
        double moveX = (x * cosYaw - z * sinYaw) * speed;
        double moveZ = (x * sinYaw + z * cosYaw) * speed;
        double moveY = y * SWIM_UPWARD_SPEED;

        // When there is almost no horizontal input, the server swims straight at a live target at
        // half speed, which is 0.54 with the base attribute, and rises or sinks at 0.28 once the
        // height gap exceeds 1 block.
        if (Math.abs(x) < 0.01 && Math.abs(z) < 0.01 && !this.m_9236_().f_46443_) {
            LivingEntity target = this.m_5448_();
            if (target != null && target.m_6084_()) {
                Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                moveX = toTarget.f_82479_ * speed * 0.5;
                moveZ = toTarget.f_82481_ * speed * 0.5;
                double yDiff = target.m_20186_() - this.m_20186_();
                if (Math.abs(yDiff) > 1.0) moveY = Math.signum(yDiff) * SWIM_UPWARD_SPEED * 0.8;
            }
        }
        this.m_20334_(moveX, moveY, moveZ);
        super.m_7023_(Vec3.f_82478_);
    }

    @Override
    public boolean m_6051_() { return false; }
    @Override
    public boolean m_5825_() { return true; }

    /**
     * A single controller with no transition delay picks clips by priority: the running skill
     * first, then the invincible phase, falling, swimming, walking and idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<SubdoraEntity> controller = new AnimationController<>(this, "unified_controller", 0, (state) -> {
            int skill = this.f_19804_.m_135370_(CURRENT_SKILL);

            // 技能逻辑结束后动画立刻转待机
            if (skill == 1) {
                // 如果 attackTick 达到预设结束时间，强制转 Idle
                if (this.attackTick >= 36) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("knock"));
            }
            if (skill == 2) {
                if (this.attackTick >= 43) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("kick"));
            }
            if (skill == SKILL_DODGE) {
                if (this.attackTick >= 35) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
                return state.setAndContinue(RawAnimation.begin().thenPlay("invisiable"));
            }
            if (this.f_19804_.m_135370_(IS_INVINCIBLE_PHASE)) return state.setAndContinue(RawAnimation.begin().thenLoop("invisiable"));
            // Falling needs the entity off the ground, moving downward and outside all three fluid
            // checks; otherwise swim takes priority over walking.
            if (!this.m_20096_() && this.m_20184_().f_82480_ < 0.0 && !this.m_6069_() && !this.m_20069_() && !this.m_5842_())
                return state.setAndContinue(RawAnimation.begin().thenLoop("fall"));
            if (this.m_6069_() || this.m_20069_() || this.m_5842_()) return state.setAndContinue(RawAnimation.begin().thenLoop("swim"));
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        });
        controllers.add(controller);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
