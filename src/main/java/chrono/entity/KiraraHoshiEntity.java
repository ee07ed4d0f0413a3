/*
 * A custom wandering-trader mob with its own goals, trades, sounds and animations, which turns
 * into a short scripted exit once it is struck. A hit by an entity sets a synced attack flag and
 * starts a 120-tick countdown. The per-tick AI step then keeps the mob facing its attacker until
 * the countdown runs out. At that point it clears the flag, spawns a portal at its feet and
 * removes itself 40 ticks later. The same synced flag drives the animation controller on the
 * client and blocks further damage during the attack. After loading, old enchanted-book trades are
 * rewritten to use stored enchantments.
 */
package chrono.entity;

import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.util.ModIntegrationUtils;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.ShipBucketItem;
import chrono.item.TimeBeastSpawnEggItem;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KiraraHoshiEntity extends WanderingTrader implements GeoEntity {
    /**
     * Per-instance animation state that the animation library hands back through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced to clients so the animation controller there can pick the attack clip. Only
     * server-side code in this class writes it.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.m_135353_(KiraraHoshiEntity.class, EntityDataSerializers.f_135035_);

    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    protected static final RawAnimation PHONE = RawAnimation.begin().thenLoop("check_phone");
    protected static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    /**
     * Only toggled by triggerAttackAnimation; the attack state that hurt and the AI step read is
     * the synced flag.
     */
    private boolean isSkillActive = false;
    /**
     * Counts ticks left in the attack phase; set to 120 when a hit by an entity starts an attack.
     */
    private int attackTimer = 0;
    private int despawnTimer = 0;
    /**
     * Latches after the single portal spawn, so the countdown branch below can never spawn a
     * second portal for this mob.
     */
    private boolean hasSpawnedPortal = false;

    public KiraraHoshiEntity(EntityType<? extends WanderingTrader> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8099_() {
        // Replaces the trader's goal set instead of adding to it. Priority 0 keeps the mob afloat
        // before anything else, and trading with its look-at goal shares priority 2. Both movement
        // goals walk at speed 0.4.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new TradeWithPlayerGoal(this));
        this.f_21345_.m_25352_(2, new LookAtTradingPlayerGoal(this));
        this.f_21345_.m_25352_(4, new MoveTowardsRestrictionGoal(this, 0.4D));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.4D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_ATTACKING, false);
    }

    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // While an attack is running, every hit is refused before any damage or sound code runs.
        // The mob is therefore invulnerable for the whole 120-tick phase.
        if (this.f_19804_.m_135370_(IS_ATTACKING)) return false;

        // Only the server starts the attack. The client still reaches the super call below.
        if (!this.m_9236_().f_46443_) {
            Entity attacker = source.m_7639_();
            if (attacker != null) {
                this.m_21573_().m_26573_();
                // Snaps the view by up to 30 degrees per axis toward the attacker. The AI step
                // later turns it up to 100 degrees per tick while the attack lasts.
                this.m_21391_(attacker, 30.0F, 30.0F);

                if (!this.f_19804_.m_135370_(IS_ATTACKING)) {
                    this.f_19804_.m_135381_(IS_ATTACKING, true);
                    // After the early return above, the flag is always false here, so any hit with
                    // an attacking entity outside an attack starts a new phase.
                    this.attackTimer = 120;
                    this.m_5496_(SoundsRegistry.KIRARA_HOSHI_ABILITY.get(), 1.0F, 1.0F);
                    this.m_5496_(SoundsRegistry.KIRARA_HOSHI_ATTACK.get(), 1.0F, 1.0F);
                }
            }
        }
        // The hit that starts the attack still takes normal damage through the parent; only later
        // hits are refused.
        return super.m_6469_(source, amount);
    }

    /**
     * No ambient sound is played. Hurt and death use the mod's own sounds.
     */
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Nullable @Override protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) { return SoundsRegistry.KIRARA_HOSHI_HURT.get(); }
    @Nullable @Override protected SoundEvent m_5592_() { return SoundsRegistry.KIRARA_HOSHI_DIE.get(); }

    @Override
    protected SoundEvent m_6068_(boolean pIsLevelUp) {
        // A fair coin flip between the two trade sounds, so each is picked about half the time.
        if (this.f_19796_.m_188499_()) return SoundsRegistry.KIRARA_HOSHI_TRADE_1.get();
        return SoundsRegistry.KIRARA_HOSHI_TRADE_2.get();
    }

    @Override
    public void m_6996_(@Nonnull MerchantOffer offer) {
        super.m_6996_(offer);
        // Plays one of the two trade sounds again, this time on the server with volume and pitch
        // 1, chosen by its own coin flip.
        if (!this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188499_()) {
                this.m_5496_(SoundsRegistry.KIRARA_HOSHI_TRADE_1.get(), 1.0F, 1.0F);
            } else {
                this.m_5496_(SoundsRegistry.KIRARA_HOSHI_TRADE_2.get(), 1.0F, 1.0F);
            }
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        if (!this.m_9236_().f_46443_) {
            // Stops pathing every tick of the attack, so neither the stroll goal nor the
            // restriction goal can move the mob mid-animation.
            if (this.f_19804_.m_135370_(IS_ATTACKING)) {
                this.m_21573_().m_26573_();
                Entity attacker = this.m_21188_();
                if (attacker != null) {
                    this.m_21391_(attacker, 100.0F, 100.0F);
                    // Copies the body yaw to the head after turning toward the attacker, so head
                    // and body face the same way.
                    this.m_5616_(this.m_146908_());
                }

                // Trace: attackTimer starts at 120 and counts to 0 over 120 ticks. On tick 121 the
                // flag clears and the portal spawns. In that same tick the despawn check below
                // takes despawnTimer from 40 to 39. It reaches 0 on tick 160 and removes the mob
                // on tick 161.
                if (this.attackTimer > 0) {
                    this.attackTimer--;
                } else if (!this.hasSpawnedPortal) {
                    this.f_19804_.m_135381_(IS_ATTACKING, false);
                    spawnPortal();
                    this.hasSpawnedPortal = true;
                    this.despawnTimer = 40;
                }
            }
            // Checked outside the attack branch because the flag is already false once the portal
            // exists. A hit after that restarts the attack timer, but this countdown keeps
            // running, so the mob still disappears on schedule.
            if (this.hasSpawnedPortal) {
                if (this.despawnTimer > 0) {
                    this.despawnTimer--;
                } else {
                    this.m_146870_();
                }
            }
        }
    }

    private void spawnPortal() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // The type's factory may return null, in which case no portal appears. The trader
            // still despawns because hasSpawnedPortal is set either way.
            TimePortalEntity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(serverLevel);
            if (portal != null) {
                portal.setBlue(true);
                // Places the portal at the trader's exact position with the trader's yaw and zero
                // pitch. The blue flag is set before the portal is added to the level.
                portal.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
                serverLevel.m_7967_(portal);
            }
        }
    }

    // --- Trading & NBT Repair ---

    @Override
    protected void m_7604_() {
        MerchantOffers offers = this.m_6616_();
        // The offers are added in a fixed order, the two base offers first. Each allows 5 uses,
        // gives 200 xp and uses a 0.05 price multiplier.
        offers.add(new MerchantOffer(new ItemStack(Items.f_42686_, 1), new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 2), 5, 200, 0.05f));
        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 4), new ItemStack(Items.f_42417_, 8), new ItemStack(ItemRegistry.TIMECLOCK_KEY.get(), 1), 5, 200, 0.05f));

        // Asks for two of an item from another mod. An empty stack means that item is not
        // available, and the three trades that need it are skipped.
        ItemStack chipStack = ModIntegrationUtils.getExternalStack("alienevo", "upgrade_chip", 2);
        if (!chipStack.m_41619_()) {
            offers.add(new MerchantOffer(new ItemStack(Items.f_42616_, 16), chipStack, new ItemStack(ItemRegistry.GALVAN_COMPASS.get(), 1), 1, 200, 0.05f));
            offers.add(new MerchantOffer(new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get(), 4), chipStack, new ItemStack(ItemRegistry.TIMECLOCK_CORE.get(), 1), 1, 200, 0.05f));
            // A separate stack with count 8 is made for the ship trade. The two trades above keep
            // using the count-2 stack.
            ItemStack shipTradeChipStack = chipStack.m_255036_(8);
            offers.add(new MerchantOffer(new ItemStack(Items.f_42686_, 1), shipTradeChipStack, ShipBucketItem.createFilledBucket(new ItemStack(Items.f_42446_)), 1, 1000, 0.05f));
        }

        ItemStack enchantedBook = new ItemStack(Items.f_42690_);
        // The book is filled through EnchantedBookItem, which stores the enchantment at level 5 in
        // the book's stored-enchantment data.
        EnchantedBookItem.m_41153_(enchantedBook, new EnchantmentInstance(EnchantmentsRegistry.TIME_REBORN.get(), 5));

        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.CHRONOSAPIEN_DNA.get(), 1), new ItemStack(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(), 1), enchantedBook, 1, 500, 0.05f));
        offers.add(new MerchantOffer(new ItemStack(ItemRegistry.CHRONOSAPIEN_DNA.get(), 1), new ItemStack(ItemRegistry.DISC_MALTRUANT_P3.get(), 1), new ItemStack(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get(), 1), 1, 1000, 0.05f));
    }

    @Override
    public void m_7378_(@Nonnull CompoundTag tag) {
        super.m_7378_(tag);
        // Runs after the parent has loaded the offers from the tag, so it rewrites the trades just
        // read from save data.
        repairLegacyEnchantedBookTrades();
    }

    private void repairLegacyEnchantedBookTrades() {
        // Only affects results that are enchanted books whose tag still holds a list under
        // "Enchantments". Other offers, and books already in the stored form, are left untouched.
        for (MerchantOffer offer : this.m_6616_()) {
            ItemStack result = offer.m_45368_();
            CompoundTag itemTag = result.m_41783_();

            // 9 = list tag, 10 = compound tag
            if (result.m_150930_(Items.f_42690_) && itemTag != null && itemTag.m_128425_("Enchantments", 9)) {
                // Copies the list into "StoredEnchantments", replacing any list already there,
                // then deletes the old key, so running this again on the same offers changes
                // nothing.
                itemTag.m_128365_("StoredEnchantments", itemTag.m_128437_("Enchantments", 10).m_6426_());
                itemTag.m_128473_("Enchantments");
            }
        }
    }

    // --- Utility ---

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(IS_ATTACKING);
    }

    @Override
    public void m_6667_(@Nonnull DamageSource damageSource) {
        super.m_6667_(damageSource);
        // The block is placed only on the server and only if the death position is air, so it
        // never overwrites an existing block.
        if (!this.m_9236_().f_46443_) {
            BlockPos blockPos = this.m_20183_();
            if (this.m_9236_().m_8055_(blockPos).m_60795_()) {
                this.m_9236_().m_46597_(blockPos, Blocks.f_50070_.m_49966_());
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in priority order: attack, then walking when limb swing is over 0.01, then
        // the phone loop while a trading player is set, then idle. Clips change with a 5-tick
        // transition.
        controllers.add(new AnimationController<>(this, "controller", 5, event -> {
            if (this.f_19804_.m_135370_(IS_ATTACKING)) return event.setAndContinue(ATTACK);
            if (event.getLimbSwingAmount() > 0.01F) return event.setAndContinue(WALK);
            if (this.m_7962_() != null) return event.setAndContinue(PHONE);
            return event.setAndContinue(IDLE);
        }));
    }

    public void triggerAttackAnimation() {
        // Only flips the flag, so two calls return it to its starting value; nothing else in this
        // class reads it.
        this.isSkillActive = !this.isSkillActive;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the monster base attribute set and overrides three values, 30, 0.4 and 32.
        // The 0.4 matches the goal speeds set above.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.4D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    public SpawnGroupData m_6518_(@Nonnull ServerLevelAccessor level, @Nonnull DifficultyInstance difficulty, @Nonnull MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // Runs the parent's spawn setup first, then gives every spawned instance the same literal
        // name, whatever the spawn type.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.m_6593_(Component.m_237113_("clockworkwanderer"));
        this.m_20340_(true);
        return data;
    }
}
