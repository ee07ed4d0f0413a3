/*
 * Runs a portal entity through three timed stages, spawn, idle and despawn, and starts GeckoLib
 * clips and a sound at the stage changes. The stage and its countdown live in synched data:
 * m_8119_ advances them only when f_46443_ is false, and the animation predicate reads the same
 * stage to loop the idle clip. Saving keeps the stage, the timer, the colour flag and a
 * persistence flag; while persistence is set the countdown stays frozen until beginDespawn clears
 * it.
 */
package chrono.entity;

import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TimePortalEntity extends Entity implements GeoEntity {
    /**
     * Stage codes are stored as plain ints in STATE and in the "State" tag; a loaded number other
     * than these three matches no branch in m_8119_, so the entity never advances.
     */
    private static final int SPAWN = 0;
    private static final int IDLE = 1;
    private static final int DESPAWN = 2;

    private static final String CTRL_MAIN = "controller";
    private static final String ANIM_SPAWN = "spawn";
    private static final String ANIM_IDLE = "idle";
    private static final String ANIM_DESPAWN = "despawn";

    /**
     * STATE, TIMER and IS_BLUE are registered as synched so the controller predicate can read the
     * same STATE that m_8119_ writes; their starting values come from m_8097_.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TIMER =
            SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_BLUE =
            SynchedEntityData.m_135353_(TimePortalEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * A countdown starts at 20 and the stage changes only on the call after it reaches 0, so each
     * stage spans 21 calls: from the defaults, IDLE begins on call 21, DESPAWN on call 42, and
     * m_146870_ runs on call 63.
     */
    private static final int SPAWN_TIME = 20;
    private static final int IDLE_TIME = 20;
    private static final int DESPAWN_TIME = 20;

    /**
     * This flag is saved but not synched; while it is true, m_8119_ skips all counting and the
     * current stage holds.
     */
    private boolean persistent = false;

    public TimePortalEntity(EntityType<?> type, Level level) {
        super((EntityType<TimePortalEntity>) type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STATE, SPAWN);
        this.f_19804_.m_135372_(TIMER, SPAWN_TIME);
        this.f_19804_.m_135372_(IS_BLUE, false);
    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        // State and Timer are restored without a check, but IsBlue is applied only when the key
        // exists, so a tag without it keeps the false default from m_8097_.
        this.f_19804_.m_135381_(STATE, tag.m_128451_("State"));
        this.f_19804_.m_135381_(TIMER, tag.m_128451_("Timer"));
        this.persistent = tag.m_128471_("Persistent");
        if (tag.m_128441_("IsBlue")) {
            this.f_19804_.m_135381_(IS_BLUE, tag.m_128471_("IsBlue"));
        }
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        tag.m_128405_("State", this.f_19804_.m_135370_(STATE));
        tag.m_128405_("Timer", this.f_19804_.m_135370_(TIMER));
        tag.m_128379_("Persistent", this.persistent);
        tag.m_128379_("IsBlue", this.f_19804_.m_135370_(IS_BLUE));
    }

    public boolean isBlue() {
        return this.f_19804_.m_135370_(IS_BLUE);
    }

    public void setBlue(boolean value) {
        this.f_19804_.m_135381_(IS_BLUE, value);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Because of this check, the animation and sound triggers below fire only when f_46443_ is
        // false.
        if (this.m_9236_().f_46443_) return;

        if (persistent) return;

        int state = this.f_19804_.m_135370_(STATE);
        int timer = this.f_19804_.m_135370_(TIMER);

        if (state == SPAWN) {
            if (timer <= 0) {
                this.f_19804_.m_135381_(STATE, IDLE);
                this.f_19804_.m_135381_(TIMER, IDLE_TIME);
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
            return;
        }

        if (state == IDLE) {
            if (timer <= 0) {
                this.f_19804_.m_135381_(STATE, DESPAWN);
                this.f_19804_.m_135381_(TIMER, DESPAWN_TIME);
                // Entering DESPAWN starts the one-shot despawn clip and plays the portal sound
                // with 0.5f and 0.8f, not the 2.5f and 1.0f used on spawn.
                triggerAnim(CTRL_MAIN, ANIM_DESPAWN);
                m_9236_().m_5594_(null, m_20183_(),
                        SoundsRegistry.TIME_PORTAL.get(),
                        SoundSource.HOSTILE, 0.5f, 0.8f);
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
            return;
        }

        if (state == DESPAWN) {
            if (timer <= 0) {
                this.m_146870_();
            } else {
                this.f_19804_.m_135381_(TIMER, timer - 1);
            }
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.m_9236_().f_46443_) {
            // The spawn clip is started here because the SPAWN stage is only ever the default from
            // m_8097_ and no transition in m_8119_ leads into it.
            triggerAnim(CTRL_MAIN, ANIM_SPAWN);
            m_9236_().m_5594_(null, m_20183_(),
                    SoundsRegistry.TIME_PORTAL.get(),
                    SoundSource.HOSTILE, 2.5f, 1.0f);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<TimePortalEntity> controller = new AnimationController<>(this, CTRL_MAIN, 0,
                state -> {
                    // Only IDLE loops a clip from the predicate; SPAWN and DESPAWN return STOP and
                    // rely on the clips started by triggerAnim.
                    if (this.f_19804_.m_135370_(STATE) == IDLE) {
                        return state.setAndContinue(RawAnimation.begin().thenLoop(ANIM_IDLE));
                    }
                    return PlayState.STOP;
                })
                .triggerableAnim(ANIM_SPAWN, RawAnimation.begin().thenPlay(ANIM_SPAWN))
                .triggerableAnim(ANIM_DESPAWN, RawAnimation.begin().thenPlay(ANIM_DESPAWN));
        controllers.add(controller);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public EntityDimensions m_6972_(@Nonnull Pose pose) {
        return EntityDimensions.m_20398_(2.0F, 3.0F);
    }

    public void setPersistenceRequired() {
        this.persistent = true;
    }

    public void beginDespawn() {
        // Returns at once if m_213877_() is true.
        if (m_213877_()) return;

        // Persistence is cleared before the stage check, so even a portal already in DESPAWN
        // starts counting again; a repeat call then returns without restarting the 20-call
        // countdown or replaying the sound.
        persistent = false;
        int state = f_19804_.m_135370_(STATE);
        if (state == DESPAWN) return;

        f_19804_.m_135381_(STATE, DESPAWN);
        f_19804_.m_135381_(TIMER, DESPAWN_TIME);
        // STATE and TIMER change whatever the value of f_46443_, but the clip and sound start only
        // when it is false, the same rule m_8119_ follows.
        if (!m_9236_().f_46443_) {
            triggerAnim(CTRL_MAIN, ANIM_DESPAWN);
            m_9236_().m_5594_(null, m_20183_(),
                    SoundsRegistry.TIME_PORTAL.get(),
                    SoundSource.HOSTILE, 0.5f, 0.8f);
        }
    }
}
