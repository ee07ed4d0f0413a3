/*
 * A tamable amphibious mob keeps one of five visual forms in synced entity data and, when the
 * level's f_46443_ flag is false, runs several state machines from its per-tick hook. One is a
 * fusion jump that flies it into its owning player. One is a rod fusion that carries it onto a
 * nearby block of Blocks.f_152587_ for a timed combat mode with attribute bonuses. The others are
 * a glide that caps fall speed and a liquid form, entered in place of a lethal hit, that pins
 * health low and then regenerates it. The damage handler, the static owner-assist call and the
 * interaction handler start these sequences, and many collision and movement overrides check the
 * same state predicates. Glow color and liquid-form progress survive the tag write and read pair,
 * rod-fusion progress doesn't, and a GeckoLib controller picks animations from the same flags.
 */
package chrono.entity;

import chrono.command.SelfUpgradeCommand;
import chrono.compat.PalladiumIntegration;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.ShipUpgradeFusionHandler;
import chrono.item.ShipBucketItem;
import chrono.util.BucketUsePriorityHelper;

import java.util.EnumSet;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Only one form id is held at a time, but fusion-jump and rod-approach state live in plain fields
 * beside it. Those fields are not written to the tag, so a reload drops any jump or approach in
 * progress.
 */
public class ShipEntity extends TamableAnimal implements GeoEntity {
	/**
	 * Item tag that a held stack must belong to before getCrystalGlowColor looks at its registry
	 * path at all.
	 */
	private static final TagKey<Item> ALIENEVO_UPGRADE_CRYSTALS = TagKey.m_203882_(ForgeRegistries.ITEMS.getRegistryKey(), new ResourceLocation("alienevo", "upgrade_crystals"));
	private static final ResourceLocation GALVAN_CIRCUIT = new ResourceLocation("alienevo", "upgrade_chip");
	public static final String GLOW_COLOR_TAG = "GlowColor";
	/**
	 * Fallback color, used when the tag has no GlowColor entry and for crystal paths the switch
	 * doesn't list.
	 */
	public static final int DEFAULT_GLOW_COLOR = 0x67FF3D;
	/**
	 * The three ints are synced so that the animation controller, running where f_46443_ is true,
	 * can read state set on the other side; DATA_ROD_CAST_TICKS is a countdown rather than a flag.
	 */
	private static final EntityDataAccessor<Integer> DATA_GLOW_COLOR = SynchedEntityData.m_135353_(ShipEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_VISUAL_FORM = SynchedEntityData.m_135353_(ShipEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_ROD_CAST_TICKS = SynchedEntityData.m_135353_(ShipEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Form ids: FORM_LIQUID and FORM_LIQUID_UPGRADE together make up the liquid-protected state,
	 * and FORM_ROD_FUSION is the only form that carries attribute bonuses.
	 */
	private static final int FORM_NORMAL = 0;
	private static final int FORM_ROD_FUSION = 1;
	private static final int FORM_GLIDE = 2;
	private static final int FORM_LIQUID = 3;
	private static final int FORM_LIQUID_UPGRADE = 4;
	private static final double BASE_MAX_HEALTH = 20.0D;
	private static final double BASE_ARMOR = 10.0D;
	private static final double BASE_ARMOR_TOUGHNESS = 10.0D;
	/**
	 * Added as ADDITION modifiers while in FORM_ROD_FUSION, so max health goes from 20 to 40 and
	 * armor and toughness each go from 10 to 20.
	 */
	private static final double ROD_FUSION_MAX_HEALTH_BONUS = 20.0D;
	private static final double ROD_FUSION_ARMOR_BONUS = 10.0D;
	private static final double ROD_FUSION_ARMOR_TOUGHNESS_BONUS = 10.0D;
	/**
	 * Fixed ids let the same modifier be found, replaced or removed on every call, and let the tag
	 * reader detect a bonus left over from a save.
	 */
	private static final UUID ROD_FUSION_HEALTH_UUID = UUID.fromString("b4ed31fa-0c0d-4e16-8792-966f4c4b73a1");
	private static final UUID ROD_FUSION_ARMOR_UUID = UUID.fromString("45872d89-f0ea-4cc2-8b5c-fc6bb917d1f9");
	private static final UUID ROD_FUSION_TOUGHNESS_UUID = UUID.fromString("c3c336c0-8e38-4de5-a876-87673ad7134b");
	private static final String VISUAL_FORM_TAG = "VisualForm";
	private static final String LIQUID_HEAL_DELAY_TAG = "LiquidHealDelay";
	private static final String LIQUID_HEAL_TICKER_TAG = "LiquidHealTicker";
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation IDLE_2 = RawAnimation.begin().thenPlay("idle2");
	private static final RawAnimation IDLE_3 = RawAnimation.begin().thenPlay("idle3");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation HURT = RawAnimation.begin().thenPlay("hurt");
	private static final RawAnimation DEAD = RawAnimation.begin().thenPlay("dead");
	private static final RawAnimation JUMP = RawAnimation.begin().thenPlay("jump");
	private static final RawAnimation UPGRADE = RawAnimation.begin().thenPlay("upgrade");
	private static final RawAnimation ROD_FUSION_LOOP = RawAnimation.begin().thenLoop("animation.upgrade_rod.loop");
	private static final RawAnimation MECHAMORPH_LIQUID = RawAnimation.begin().thenLoop("animation.upgrade.liquid");
	private static final String ANIMATION_CONTROLLER = "controller";
	private static final String JUMP_ANIMATION = "jump";
	private static final String UPGRADE_ANIMATION = "upgrade";
	/**
	 * Fusion jump timing: 10 stationary ticks, then at most 32 flight ticks, with a 4-tick hold at
	 * the staging point and at least 8 flight ticks before contact counts.
	 */
	private static final int FUSION_JUMP_WARMUP_TICKS = 10;
	private static final int FUSION_JUMP_TICKS = 32;
	private static final int FUSION_STAGE_HOLD_TICKS = 4;
	private static final int FUSION_BODY_OVERLAP_HOLD_TICKS = 1;
	private static final int FUSION_MIN_FLIGHT_TICKS = 8;
	/**
	 * Per-tick step cap, snap distance and staging offset for the jump; completion needs body
	 * centers closer than 2.8, a squared distance under 7.84.
	 */
	private static final double FUSION_JUMP_SPEED = 0.45D;
	private static final double FUSION_REACH_DISTANCE = 0.08D;
	private static final double FUSION_STAGE_DISTANCE = 0.95D;
	private static final double FUSION_COMPLETE_DISTANCE = 2.8D;
	private static final float TAME_SUCCESS_CHANCE = 0.5F;
	private static final float WATER_TRAVEL_ACCELERATION = 0.16F;
	private static final double WATER_TRAVEL_DRAG = 0.9D;
	/**
	 * Rod search covers a cube of 17 positions per side around the ship, and owner assist covers a
	 * box inflated by 24 around the owner.
	 */
	private static final int ROD_SEARCH_RADIUS = 8;
	private static final int OWNER_ASSIST_RADIUS = 24;
	/**
	 * The approach gives up after 100 ticks, the upgrade pose holds 20 ticks, combat lasts 600
	 * ticks, and casts are 60 ticks apart with a 12-tick cast animation.
	 */
	private static final int ROD_APPROACH_MAX_TICKS = 100;
	private static final int ROD_UPGRADE_TICKS = 20;
	private static final int LIQUID_UPGRADE_TICKS = 15;
	private static final int ROD_FUSION_DURATION_TICKS = 600;
	private static final int ROD_SKILL_COOLDOWN_TICKS = 60;
	private static final int ROD_CAST_ANIMATION_TICKS = 12;
	private static final double ROD_APPROACH_SPEED = 0.18D;
	private static final double ROD_REACH_DISTANCE = 0.16D;
	/**
	 * Combat targets must be within 18 blocks (squared 324); the ship tries to keep 12 blocks
	 * away, tolerating 1.5 either side, and backs off inside 6.
	 */
	private static final double ROD_ATTACK_RANGE = 18.0D;
	private static final double ROD_TARGET_MOVE_SPEED = 1.10D;
	private static final double ROD_TARGET_OPTIMAL_RANGE = 12.0D;
	private static final double ROD_TARGET_MIN_RANGE = 6.0D;
	private static final double ROD_TARGET_BAND_TOLERANCE = 1.5D;
	private static final int ROD_STRAFE_FLIP_TICKS = 35;
	private static final double ROD_OWNER_FOLLOW_SPEED = 1.15D;
	private static final double ROD_OWNER_START_DISTANCE = 4.0D;
	private static final double ROD_OWNER_STOP_DISTANCE = 2.0D;
	private static final float ROD_PROJECTILE_DAMAGE = 10.0F;
	/**
	 * Glide starts after more than 5 blocks of fall, and liquid form pins health for 200 ticks and
	 * then heals 1 point every 10 ticks.
	 */
	private static final int GLIDE_TRIGGER_FALL_DISTANCE = 5;
	private static final double GLIDE_MAX_FALL_SPEED = -0.12D;
	private static final int LIQUID_HEAL_DELAY_TICKS = 200;
	private static final int LIQUID_HEAL_INTERVAL_TICKS = 10;
	private static final float LIQUID_HEAL_AMOUNT = 1.0F;
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Set to 15 on a successful hit where f_46443_ is true and counted down by
	 * tickClientAnimations; it keeps HURT playing after f_20916_ runs out.
	 */
	private int hurtAnimationTicks;
	/**
	 * Random idle state: a cooldown between picks, the remaining play time and a variant from 0 to
	 * 2.
	 */
	private int randomIdleCooldown = 80;
	private int randomIdleTicks;
	private int randomIdleVariant;
	/**
	 * Non-null marks a fusion jump as active; isFusionJumpActive and every collision gate read
	 * this field only.
	 */
	private UUID fusionTargetId;
	private int fusionJumpWarmupTicks;
	private int fusionJumpTicks;
	private int fusionStageHoldTicks;
	private int fusionFlightTicks;
	private int fusionBodyOverlapTicks;
	/**
	 * Captured when the jump begins, so a crystal used mid-jump doesn't change the color passed on
	 * at fusion.
	 */
	private int fusionGlowColor;
	@Nullable
	private BlockPos rodFusionTargetPos;
	@Nullable
	private UUID rodFusionAttackerId;
	private int rodFusionApproachTicks;
	private int rodFusionUpgradeTicks;
	private int rodFusionDurationTicks;
	private int rodSkillCooldownTicks;
	private int rodStrafeTicks;
	private int rodStrafeDirection = 1;
	/**
	 * True once completeRodFusion has replaced the rod block, or after a load that found the
	 * health bonus; it makes sure the rod is put back exactly once.
	 */
	private boolean rodFusionConsumedRod;
	/**
	 * Liquid counters: upgrade countdown, heal delay and the interval ticker between heals.
	 */
	private int liquidUpgradeTicks;
	private int liquidHealDelayTicks;
	private int liquidHealTicker;
	/**
	 * Rotation captured at the start of the liquid upgrade and forced back every tick while
	 * liquid-protected.
	 */
	private float liquidLockedYRot;
	private float liquidLockedXRot;

	/**
	 * Sets the WATER path type value to 0 through m_21441_, so paths through water cost nothing
	 * extra for this mob.
	 */
	public ShipEntity(EntityType<? extends ShipEntity> entityType, Level level) {
		super(entityType, level);
		this.m_21441_(BlockPathTypes.WATER, 0.0F);
	}

	/**
	 * Only acts when f_46443_ is false, the player's f_35937_ ability flag is set and m_21824_ is
	 * false; it sets the player through m_21828_ and clears m_21839_.
	 */
	public void tameFromCreativeBucket(Player player) {
		if (!this.m_9236_().f_46443_ && player.m_150110_().f_35937_ && !this.m_21824_()) {
			this.m_21828_(player);
			this.m_21839_(false);
		}
	}

	/**
	 * Drops any fusion jump and clears path, fall distance, motion and f_19812_, so a ship
	 * released from a bucket starts at rest.
	 */
	public void prepareBucketRelease() {
		this.clearFusionJump();
		this.m_21573_().m_26573_();
		this.f_19789_ = 0.0F;
		this.m_20256_(Vec3.f_82478_);
		this.f_19812_ = false;
	}

	/**
	 * Registers the three synced values with their starting values: default glow, FORM_NORMAL and
	 * no cast in progress.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_GLOW_COLOR, DEFAULT_GLOW_COLOR);
		this.f_19804_.m_135372_(DATA_VISUAL_FORM, FORM_NORMAL);
		this.f_19804_.m_135372_(DATA_ROD_CAST_TICKS, 0);
	}

	@Override
	public void m_7380_(@Nonnull CompoundTag pCompound) {
		// The form is written only while liquid-protected, and an in-progress FORM_LIQUID_UPGRADE
		// is saved as FORM_LIQUID, so on reload it resumes as full liquid form with its heal
		// counters. Every other form, rod fusion included, reloads as FORM_NORMAL.
		super.m_7380_(pCompound);
		pCompound.m_128405_(GLOW_COLOR_TAG, this.getGlowColor());
		if (this.isLiquidProtected()) {
			pCompound.m_128405_(VISUAL_FORM_TAG, FORM_LIQUID);
			pCompound.m_128405_(LIQUID_HEAL_DELAY_TAG, this.liquidHealDelayTicks);
			pCompound.m_128405_(LIQUID_HEAL_TICKER_TAG, this.liquidHealTicker);
		}
	}

	@Override
	public void m_7378_(@Nonnull CompoundTag pCompound) {
		super.m_7378_(pCompound);
		// Base stats are reset before the form is applied, so health is clamped against the plain
		// 20 maximum before the liquid branch pins it.
		this.syncBaseStats();
		this.setGlowColor(pCompound.m_128441_(GLOW_COLOR_TAG) ? pCompound.m_128451_(GLOW_COLOR_TAG) : DEFAULT_GLOW_COLOR);
		if (pCompound.m_128451_(VISUAL_FORM_TAG) == FORM_LIQUID) {
			this.setVisualForm(FORM_LIQUID);
			this.liquidHealDelayTicks = pCompound.m_128441_(LIQUID_HEAL_DELAY_TAG) ? pCompound.m_128451_(LIQUID_HEAL_DELAY_TAG) : LIQUID_HEAL_DELAY_TICKS;
			this.liquidHealTicker = pCompound.m_128441_(LIQUID_HEAL_TICKER_TAG) ? pCompound.m_128451_(LIQUID_HEAL_TICKER_TAG) : 0;
			// Pins health to min(1, max) so the reloaded liquid form starts from the same floor a
			// live one keeps.
			this.m_21153_(Math.min(LIQUID_HEAL_AMOUNT, this.m_21233_()));
		} else {
			// A saved rod-fusion bonus means the rod was consumed; the bonus is dropped here and
			// the rod is put back on the next server tick.
			AttributeInstance healthInstance = this.m_21051_(Attributes.f_22276_);
			// The flag stays set while rodFusionTargetPos is null, because that field isn't saved,
			// so the first check in tickRodFusion restores the rod on the next tick.
			this.rodFusionConsumedRod = healthInstance != null && healthInstance.m_22111_(ROD_FUSION_HEALTH_UUID) != null;
			this.setVisualForm(FORM_NORMAL);
			// Called directly because setVisualForm(FORM_NORMAL) changes modifiers only on a form
			// change, and the form was already FORM_NORMAL.
			this.updateRodFusionAttributes(false);
		}
	}

	/**
	 * Forces the three base values back to the class constants, so a saved ship whose base values
	 * differ is corrected on load. Health above the new maximum is cut down to it.
	 */
	private void syncBaseStats() {
		this.syncBaseStat(Attributes.f_22276_, BASE_MAX_HEALTH);
		this.syncBaseStat(Attributes.f_22284_, BASE_ARMOR);
		this.syncBaseStat(Attributes.f_22285_, BASE_ARMOR_TOUGHNESS);

		if (this.m_21223_() > this.m_21233_()) {
			this.m_21153_(this.m_21233_());
		}
	}

	/**
	 * Writes with m_22100_ only when m_22115_ differs, which leaves a matching instance untouched.
	 */
	private void syncBaseStat(Attribute attribute, double value) {
		AttributeInstance instance = this.m_21051_(attribute);
		if (instance != null && instance.m_22115_() != value) {
			instance.m_22100_(value);
		}
	}

	public int getGlowColor() {
		return this.f_19804_.m_135370_(DATA_GLOW_COLOR);
	}

	public void setGlowColor(int glowColor) {
		// Keeps only the low 24 bits, so an input of 0xFF67FF3D is stored as 0x67FF3D.
		this.f_19804_.m_135381_(DATA_GLOW_COLOR, glowColor & 0xFFFFFF);
	}

	public int getVisualForm() {
		return this.f_19804_.m_135370_(DATA_VISUAL_FORM);
	}

	/**
	 * Modifiers change only on an actual form change and only when f_46443_ is false. Setting the
	 * same form again therefore doesn't refill health, while entering FORM_ROD_FUSION does.
	 */
	private void setVisualForm(int visualForm) {
		int previousForm = this.getVisualForm();
		this.f_19804_.m_135381_(DATA_VISUAL_FORM, visualForm);
		if (!this.m_9236_().f_46443_ && previousForm != visualForm) {
			this.updateRodFusionAttributes(visualForm == FORM_ROD_FUSION);
		}
	}

	/**
	 * Entering the fusion fills health to the new maximum, for example 40. Leaving it only clamps,
	 * so 33 of 40 becomes 20 and 15 of 40 stays 15.
	 */
	private void updateRodFusionAttributes(boolean active) {
		this.updateRodFusionAttribute(Attributes.f_22276_, ROD_FUSION_HEALTH_UUID, "Ship Rod Fusion Health",
				active ? ROD_FUSION_MAX_HEALTH_BONUS : 0.0D);
		this.updateRodFusionAttribute(Attributes.f_22284_, ROD_FUSION_ARMOR_UUID, "Ship Rod Fusion Armor",
				active ? ROD_FUSION_ARMOR_BONUS : 0.0D);
		this.updateRodFusionAttribute(Attributes.f_22285_, ROD_FUSION_TOUGHNESS_UUID, "Ship Rod Fusion Toughness",
				active ? ROD_FUSION_ARMOR_TOUGHNESS_BONUS : 0.0D);

		if (active) {
			this.m_21153_(this.m_21233_());
		} else if (this.m_21223_() > this.m_21233_()) {
			this.m_21153_(this.m_21233_());
		}
	}

	/**
	 * Removes any modifier with this UUID before adding, so repeated calls never stack; an amount
	 * of 0 just removes it.
	 */
	private void updateRodFusionAttribute(Attribute attribute, UUID uuid, String name, double amount) {
		AttributeInstance instance = this.m_21051_(attribute);
		if (instance == null) {
			return;
		}

		if (instance.m_22111_(uuid) != null) {
			instance.m_22120_(uuid);
		}
		if (amount != 0.0D) {
			instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.ADDITION));
		}
	}

	public boolean isRodFusionVisual() {
		return this.getVisualForm() == FORM_ROD_FUSION;
	}

	public boolean isRodCasting() {
		return this.f_19804_.m_135370_(DATA_ROD_CAST_TICKS) > 0;
	}

	public boolean isGlideVisual() {
		return this.getVisualForm() == FORM_GLIDE;
	}

	public boolean isLiquidForm() {
		return this.getVisualForm() == FORM_LIQUID;
	}

	public boolean isLiquidUpgradeVisual() {
		return this.getVisualForm() == FORM_LIQUID_UPGRADE;
	}

	/**
	 * The liquid-protected check that the damage, save, travel, rod and collision code all gate
	 * on.
	 */
	public boolean isLiquidProtected() {
		int form = this.getVisualForm();
		return form == FORM_LIQUID || form == FORM_LIQUID_UPGRADE;
	}

	/**
	 * Both report liquid form only, so the FORM_LIQUID_UPGRADE transition doesn't count for these
	 * visuals.
	 */
	public boolean usesGalvanicMechamorphVisuals() {
		return this.usesGalvanicMechamorphLiquidVisuals();
	}

	public boolean usesGalvanicMechamorphLiquidVisuals() {
		return this.isLiquidForm();
	}

	/**
	 * A stack must be in the crystal tag and registered under the alienevo namespace; anything
	 * else gives empty, and the interaction handler then falls through to the bucket and fusion
	 * checks.
	 */
	public static OptionalInt getCrystalGlowColor(ItemStack stack) {
		if (!stack.m_204117_(ALIENEVO_UPGRADE_CRYSTALS)) {
			return OptionalInt.empty();
		}

		ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		if (itemId == null || !"alienevo".equals(itemId.m_135827_())) {
			return OptionalInt.empty();
		}

		return OptionalInt.of(getGlowColorForCrystalPath(itemId.m_135815_()));
	}

	/**
	 * Maps each listed registry path to a fixed color, and any other path in the tag gets
	 * DEFAULT_GLOW_COLOR.
	 */
	private static int getGlowColorForCrystalPath(String path) {
		return switch (path) {
			case "upgrade_crystal_light_gray" -> 0xDCCDC8;
			case "upgrade_crystal_gray" -> 0xA4928B;
			case "upgrade_crystal_black" -> 0x3C3735;
			case "upgrade_crystal_brown" -> 0xAA7553;
			case "upgrade_crystal_red" -> 0xE11200;
			case "upgrade_crystal_orange" -> 0xFFC920;
			case "upgrade_crystal_cyan" -> 0x94EDDB;
			case "upgrade_crystal_blue" -> 0x1884B9;
			case "upgrade_crystal_purple" -> 0xAB4AF3;
			case "upgrade_crystal_magenta" -> 0xF980E9;
			case "upgrade_crystal_pink" -> 0xFFCBEA;
			case "upgrade_crystal_white" -> 0xF2F8F4;
			case "upgrade_crystal_light_blue" -> 0x72CFFC;
			case "upgrade_crystal_yellow" -> 0xFFF676;
			default -> DEFAULT_GLOW_COLOR;
		};
	}

	@Override
	protected void m_8099_() {
		// The custom follow goal sits between FloatGoal and the swimming and strolling goals, so
		// following is tried before wandering.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(3, new ShipEntity.ShipFollowOwnerGoal(this, 1.05D, 5.0F, 2.0F));
		this.f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 1.4D, 15));
		this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.65D));
		this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F, 0.04F));
		this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
	}

	@Override
	protected PathNavigation m_6037_(@Nonnull Level level) {
		// Amphibious navigation lets paths cross both land and water, and the custom water branch
		// of m_7023_ relies on this.
		AmphibiousPathNavigation navigator = new AmphibiousPathNavigation(this, level);
		navigator.m_7008_(true);
		return navigator;
	}

	@Override
	public void m_8119_() {
		// The gap check is skipped during jump, rod and liquid sequences because those already
		// drive f_19794_ themselves.
		boolean shouldPhase = !this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected() && this.shouldPhaseThroughGappedBlocks();
		if (shouldPhase) {
			this.f_19794_ = true;
		}
		super.m_8119_();
		// f_19794_ is cleared again only if no sequence took it over during the super call;
		// otherwise the flag a sequence set for itself would be wiped.
		if (shouldPhase && !this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected()) {
			this.f_19794_ = false;
		}
		// Runs every tick so fire state never carries over, independent of damage immunity.
		this.clearShipFireState();
	}

	@Override
	public void m_7023_(@Nonnull Vec3 travelVector) {
		// The liquid upgrade freezes the body fully, and liquid form passes a zero input so that
		// only the parent's non-input motion still applies.
		if (this.isLiquidUpgradeVisual()) {
			this.m_20256_(Vec3.f_82478_);
			return;
		}
		if (this.isLiquidForm()) {
			super.m_7023_(Vec3.f_82478_);
			return;
		}
		// When m_21515_ holds and the mob is in water it steers at 0.16 and keeps 90% of its
		// velocity per tick, so a speed of 0.5 becomes 0.45 after one tick.
		if (this.m_21515_() && this.m_20069_()) {
			this.m_19920_(WATER_TRAVEL_ACCELERATION, travelVector);
			this.m_6478_(MoverType.SELF, this.m_20184_());
			this.m_20256_(this.m_20184_().m_82490_(WATER_TRAVEL_DRAG));
			return;
		}
		super.m_7023_(travelVector);
	}

	// True when the box ahead touches only non-full collision shapes, so the ship may slip through the gaps.
	private boolean shouldPhaseThroughGappedBlocks() {
		if (this.m_20159_() || this.m_20160_() || this.m_21224_()) {
			return false;
		}

		Vec3 motion = this.m_20184_();
		// A stationary ship that isn't against something (f_19862_ false) never phases.
		if (!this.f_19862_ && motion.m_165925_() < 1.0E-5D) {
			return false;
		}

		// The box reaches 1.5 ticks of horizontal motion ahead, extends only upward and is
		// inflated slightly, so blocks just below the feet aren't treated as obstacles.
		AABB scanBox = this.m_20191_()
				.m_82363_(motion.f_82479_ * 1.5D, Math.max(0.0D, motion.f_82480_), motion.f_82481_ * 1.5D)
				.m_82377_(0.08D, 0.02D, 0.08D);
		boolean foundGappedBlock = false;
		BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

		for (int x = Mth.m_14107_(scanBox.f_82288_); x <= Mth.m_14107_(scanBox.f_82291_); x++) {
			for (int y = Mth.m_14107_(scanBox.f_82289_); y <= Mth.m_14107_(scanBox.f_82292_); y++) {
				for (int z = Mth.m_14107_(scanBox.f_82290_); z <= Mth.m_14107_(scanBox.f_82293_); z++) {
					mutablePos.m_122178_(x, y, z);
					BlockState state = this.m_9236_().m_8055_(mutablePos);
					VoxelShape collisionShape = state.m_60812_(this.m_9236_(), mutablePos);
					if (collisionShape.m_83281_()) {
						continue;
					}

					// Any full-cube shape touching the scan box vetoes phasing at once, even if
					// gapped blocks were found earlier in the loop.
					boolean fullBlock = Block.m_49916_(collisionShape);
					for (AABB localBox : collisionShape.m_83299_()) {
						if (!localBox.m_82386_(x, y, z).m_82381_(scanBox)) {
							continue;
						}
						if (fullBlock) {
							return false;
						}
						foundGappedBlock = true;
						break;
					}
				}
			}
		}

		// True only if at least one non-full shape overlapped and no full shape did.
		return foundGappedBlock;
	}

	private boolean isFusionJumpActive() {
		return this.fusionTargetId != null;
	}

	/**
	 * Covers the approach and upgrade phases only; once the form is FORM_ROD_FUSION the combat
	 * phase counts as a normal mob again for collisions.
	 */
	private boolean isRodFusionSequenceActive() {
		return this.rodFusionTargetPos != null && !this.isRodFusionVisual();
	}

	/**
	 * Marks the 20-tick upgrade pose; the controller uses it to play UPGRADE.
	 */
	private boolean isRodUpgradeActive() {
		return this.rodFusionTargetPos != null && this.rodFusionUpgradeTicks > 0 && !this.isRodFusionVisual();
	}

	@Override
	public boolean m_6087_() {
		return !this.isFusionJumpActive() && super.m_6087_();
	}

	@Override
	public boolean m_6094_() {
		// These gates make the ship untouchable by collisions and pushing while a scripted motion
		// runs, so the position the sequence sets each tick isn't disturbed.
		return !this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected() && super.m_6094_();
	}

	@Override
	public boolean m_7337_(@Nonnull Entity other) {
		return !this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected() && super.m_7337_(other);
	}

	@Override
	public boolean m_5829_() {
		return !this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected() && super.m_5829_();
	}

	@Override
	protected void m_7324_(@Nonnull Entity entity) {
		if (!this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected()) {
			super.m_7324_(entity);
		}
	}

	@Override
	public void m_5997_(double x, double y, double z) {
		if (!this.isFusionJumpActive() && !this.isRodFusionSequenceActive() && !this.isLiquidProtected()) {
			super.m_5997_(x, y, z);
		}
	}

	/**
	 * Only the liquid forms change these two answers; rod fusion and fusion jump leave them to the
	 * parent.
	 */
	@Override
	public boolean m_6097_() {
		return !this.isLiquidProtected() && super.m_6097_();
	}

	@Override
	public boolean m_142066_() {
		return !this.isLiquidProtected() && super.m_142066_();
	}

	@Override
	public void m_8107_() {
		// Order matters: rod handling runs before glide so a rod sequence blocks glide in the same
		// tick. tickLiquidUpgrade can switch to FORM_LIQUID, and tickLiquidForm then runs for that
		// form in the same tick.
		super.m_8107_();
		if (!this.m_9236_().f_46443_) {
			this.tickFusionJump();
			this.tickRodFusion();
			this.tickGlideState();
			this.tickLiquidUpgrade();
			this.tickLiquidForm();
		}
		if (this.m_9236_().f_46443_) {
			this.tickClientAnimations();
		}
	}

	private void tickRodFusion() {
		// Restores a rod left consumed with no sequence in progress, which is the state a reload
		// leaves.
		if (this.rodFusionConsumedRod && this.rodFusionTargetPos == null) {
			this.restoreConsumedRodAtReleasePosition();
			this.rodFusionConsumedRod = false;
		}
		// Liquid protection cancels any rod fusion every tick, which also puts a consumed rod
		// back.
		if (this.isLiquidProtected()) {
			this.cancelRodFusionSequence();
			return;
		}
		if (this.rodFusionTargetPos == null) {
			return;
		}

		BlockPos rodPos = this.rodFusionTargetPos;
		// Combat doesn't check the rod block, which is already gone by then.
		if (this.isRodFusionVisual()) {
			this.tickRodFusionCombat(rodPos);
			return;
		}
		// During approach and upgrade, losing the rod block cancels the sequence.
		if (!this.m_9236_().m_8055_(rodPos).m_60713_(Blocks.f_152587_)) {
			this.cancelRodFusionSequence();
			return;
		}

		// The approach flies without gravity or collisions and with no fall damage buildup.
		this.m_21573_().m_26573_();
		this.m_20242_(true);
		this.f_19789_ = 0.0F;
		this.f_19794_ = true;

		// Target point is the m_82539_ point of the rod position raised by 1, and the ship faces
		// it every tick.
		Vec3 rodTop = Vec3.m_82539_(rodPos).m_82520_(0.0D, 1.0D, 0.0D);
		this.facePosition(rodTop);

		// Upgrade phase: pinned on the rod top for ROD_UPGRADE_TICKS; completeRodFusion runs on
		// the tick the counter reaches 0.
		if (this.rodFusionUpgradeTicks > 0) {
			this.m_6034_(rodTop.f_82479_, rodTop.f_82480_, rodTop.f_82481_);
			this.m_20256_(Vec3.f_82478_);
			if (--this.rodFusionUpgradeTicks <= 0) {
				this.completeRodFusion(rodTop);
			}
			return;
		}

		Vec3 motion = rodTop.m_82546_(this.m_20182_());
		double distance = motion.m_82553_();
		// Within 0.16 of the rod top counts as arrival and starts the upgrade pose.
		if (distance <= ROD_REACH_DISTANCE) {
			this.beginRodUpgrade(rodTop);
			return;
		}

		// Steps at most 0.18 per tick and never overshoots; for example, 0.1 remaining gives a 0.1
		// step.
		Vec3 step = motion.m_82541_().m_82490_(Math.min(ROD_APPROACH_SPEED, distance));
		this.m_20256_(step);
		this.m_6478_(MoverType.SELF, step);
		this.f_19812_ = true;

		// The approach budget counts down only on ticks the ship is still moving, so it cancels
		// after 100 such ticks.
		if (--this.rodFusionApproachTicks <= 0) {
			this.cancelRodFusionSequence();
		}
	}

	/**
	 * Combat restores gravity and collisions each tick, then counts down the 600-tick duration
	 * before picking a target.
	 */
	private void tickRodFusionCombat(BlockPos rodPos) {
		if (this.f_19794_) {
			this.f_19794_ = false;
		}
		if (this.m_20068_()) {
			this.m_20242_(false);
		}
		this.clearShipFireState();
		this.tickRodCastAnimation();

		if (--this.rodFusionDurationTicks <= 0) {
			this.endRodFusion();
			return;
		}

		LivingEntity target = this.resolveRodFusionTarget();
		// With no target it drops any old target and trails the owner instead of standing still.
		if (target == null) {
			if (this.m_5448_() != null) {
				this.m_6710_(null);
			}
			this.followOwnerDuringRodFusion();
			return;
		}

		this.m_6710_(target);
		this.makeRodTargetRetaliate(target);
		this.moveRodFusionTowardTarget(target);
		this.facePosition(target.m_146892_());

		// The cooldown counts down only on ticks with a target, so idle ticks don't bring the next
		// cast closer.
		if (this.rodSkillCooldownTicks > 0) {
			--this.rodSkillCooldownTicks;
			return;
		}

		// The cast animation starts and the cooldown resets even when fireRodLightningProjectile
		// returns early.
		this.f_19804_.m_135381_(DATA_ROD_CAST_TICKS, ROD_CAST_ANIMATION_TICKS);
		this.fireRodLightningProjectile(target);
		this.rodSkillCooldownTicks = ROD_SKILL_COOLDOWN_TICKS;
	}

	/**
	 * Chooses by distance: above 13.5 it paths to the target, below 6 it retreats, and otherwise
	 * it strafes. At 15 it closes in; at 4 it aims 12 - 4 + 2 = 10 blocks directly away, about 14
	 * from the target.
	 */
	private void moveRodFusionTowardTarget(LivingEntity target) {
		double distance = this.m_20270_(target);
		double farBand = ROD_TARGET_OPTIMAL_RANGE + ROD_TARGET_BAND_TOLERANCE;
		if (distance > farBand) {
			this.m_21573_().m_5624_(target, ROD_TARGET_MOVE_SPEED);
			return;
		}
		if (distance < ROD_TARGET_MIN_RANGE) {
			Vec3 awayDirection = this.m_20182_().m_82546_(target.m_20182_());
			// If both stand on the same spot there is no away direction, so a random horizontal
			// one is used.
			if (awayDirection.m_82556_() < 1.0E-4D) {
				awayDirection = new Vec3(this.m_217043_().m_188500_() - 0.5D, 0.0D, this.m_217043_().m_188500_() - 0.5D);
			}
			Vec3 retreat = this.m_20182_().m_82549_(awayDirection.m_82541_().m_82490_(ROD_TARGET_OPTIMAL_RANGE - distance + 2.0D));
			this.m_21573_().m_26519_(retreat.f_82479_, retreat.f_82480_, retreat.f_82481_, ROD_TARGET_MOVE_SPEED);
			return;
		}

		this.rodStrafeAroundTarget(target, distance);
	}

	/**
	 * Holds a random circling direction for 35 to 49 ticks, then rerolls it.
	 */
	private void rodStrafeAroundTarget(LivingEntity target, double distance) {
		if (this.rodStrafeTicks <= 0) {
			this.rodStrafeDirection = this.m_217043_().m_188499_() ? 1 : -1;
			this.rodStrafeTicks = ROD_STRAFE_FLIP_TICKS + this.m_217043_().m_188503_(15);
		} else {
			--this.rodStrafeTicks;
		}

		Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
		if (toTarget.m_82556_() < 1.0E-4D) {
			return;
		}

		Vec3 forward = toTarget.m_82541_();
		// Tangent is the horizontal perpendicular of the line to the target, and the strafe step
		// is 3.5 blocks along it. The radial part is clamped to 1.5: at 13 blocks it moves 1
		// closer, and at 10 it moves 1.5 away rather than 2.
		Vec3 tangent = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82490_(this.rodStrafeDirection);
		double radialError = distance - ROD_TARGET_OPTIMAL_RANGE;
		Vec3 radialAdjust = forward.m_82490_(Mth.m_14008_(radialError, -ROD_TARGET_BAND_TOLERANCE, ROD_TARGET_BAND_TOLERANCE));
		Vec3 step = tangent.m_82490_(3.5D).m_82549_(radialAdjust);
		Vec3 destination = this.m_20182_().m_82549_(step);

		// If no path is found, the timer is zeroed and the direction flipped; the next call
		// rerolls both anyway.
		if (!this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, ROD_TARGET_MOVE_SPEED)) {
			this.rodStrafeTicks = 0;
			this.rodStrafeDirection = -this.rodStrafeDirection;
		}
	}

	/**
	 * Starts moving beyond 4 blocks (squared 16) and stops within 2 (squared 4). Between the two
	 * it keeps whatever path it had, which avoids flicking on and off.
	 */
	private void followOwnerDuringRodFusion() {
		LivingEntity owner = this.m_269323_();
		// A missing or excluded owner, or m_21827_ being true, keeps the ship in place.
		if (owner == null || owner.m_5833_() || this.m_21827_()) {
			this.m_21573_().m_26573_();
			return;
		}

		double startDistanceSqr = ROD_OWNER_START_DISTANCE * ROD_OWNER_START_DISTANCE;
		double stopDistanceSqr = ROD_OWNER_STOP_DISTANCE * ROD_OWNER_STOP_DISTANCE;
		double distanceSqr = this.m_20280_(owner);
		if (distanceSqr > startDistanceSqr) {
			this.m_21573_().m_5624_(owner, ROD_OWNER_FOLLOW_SPEED);
		} else if (distanceSqr <= stopDistanceSqr) {
			this.m_21573_().m_26573_();
		}
		this.m_21563_().m_24960_(owner, 10.0F, 40.0F);
	}

	/**
	 * Any Mob target that isn't already aimed at the ship is pointed at it, so the fight stays
	 * mutual.
	 */
	private void makeRodTargetRetaliate(LivingEntity target) {
		if (target instanceof Mob mob && mob.m_5448_() != this) {
			mob.m_6710_(this);
			mob.m_6703_(this);
		}
	}

	private void clearShipFireState() {
		if (this.m_6060_()) {
			this.m_20095_();
		}
		if (this.m_20094_() != 0) {
			this.m_7311_(0);
		}
	}

	private void tickRodCastAnimation() {
		int castTicks = this.f_19804_.m_135370_(DATA_ROD_CAST_TICKS);
		if (castTicks > 0) {
			this.f_19804_.m_135381_(DATA_ROD_CAST_TICKS, castTicks - 1);
		}
	}

	/**
	 * Sources of type DamageTypes.f_268450_ are ignored only during rod combat; the four
	 * fire-related types are ignored in every form.
	 */
	private boolean ignoresShipDamage(DamageSource source) {
		if (this.isRodFusionVisual() && source.m_276093_(DamageTypes.f_268450_)) {
			return true;
		}
		return isFireDamage(source);
	}

	private static boolean isFireDamage(DamageSource source) {
		return source.m_276093_(DamageTypes.f_268631_)
				|| source.m_276093_(DamageTypes.f_268468_)
				|| source.m_276093_(DamageTypes.f_268546_)
				|| source.m_276093_(DamageTypes.f_268434_);
	}

	private void tickGlideState() {
		// Any other scripted state, or being on ground or in water, ends the glide and skips it.
		if (this.isLiquidProtected() || this.isRodFusionVisual() || this.isRodFusionSequenceActive() || this.isFusionJumpActive()
				|| this.m_20096_() || this.m_20069_()) {
			if (this.isGlideVisual()) {
				this.setVisualForm(FORM_NORMAL);
			}
			return;
		}

		boolean fallingFastEnough = this.m_20184_().f_82480_ < -0.08D;
		// Starts only after more than 5 blocks of fall while dropping faster than 0.08 per tick;
		// the path is stopped so navigation doesn't fight the glide.
		if (!this.isGlideVisual() && this.f_19789_ > GLIDE_TRIGGER_FALL_DISTANCE && fallingFastEnough) {
			this.setVisualForm(FORM_GLIDE);
			this.m_21573_().m_26573_();
		}

		if (this.isGlideVisual()) {
			Vec3 motion = this.m_20184_();
			// Keeps the fall at 0.12 per tick or slower, adds 1% horizontal speed per tick and
			// keeps fall distance at zero for the whole glide.
			double yMotion = Math.max(motion.f_82480_, GLIDE_MAX_FALL_SPEED);
			this.m_20334_(motion.f_82479_ * 1.01D, yMotion, motion.f_82481_ * 1.01D);
			this.f_19789_ = 0.0F;
		}
	}

	/**
	 * For LIQUID_UPGRADE_TICKS it holds the body frozen, rotation locked, without gravity or
	 * collisions and at the health floor, then switches to FORM_LIQUID.
	 */
	private void tickLiquidUpgrade() {
		if (!this.isLiquidUpgradeVisual()) {
			return;
		}

		this.m_21573_().m_26573_();
		this.m_6710_(null);
		this.m_6703_(null);

		this.lockLiquidRotation();
		this.m_20256_(Vec3.f_82478_);
		this.f_19789_ = 0.0F;
		this.m_20242_(true);
		this.f_19794_ = true;
		this.m_21153_(Math.min(LIQUID_HEAL_AMOUNT, this.m_21233_()));

		if (--this.liquidUpgradeTicks <= 0) {
			this.activateLiquidForm();
		}
	}

	/**
	 * Writes the stored yaw into body, head and previous-rotation fields too, so nothing turns
	 * from the captured pose.
	 */
	private void lockLiquidRotation() {
		this.m_146922_(this.liquidLockedYRot);
		this.m_146926_(this.liquidLockedXRot);
		this.m_5616_(this.liquidLockedYRot);
		this.f_20883_ = this.liquidLockedYRot;
		this.f_20884_ = this.liquidLockedYRot;
		this.f_20886_ = this.liquidLockedYRot;
		this.f_19860_ = this.liquidLockedXRot;
	}

	/**
	 * Liquid form unlocks gravity and collisions but keeps navigation, targets and rotation
	 * cleared every tick.
	 */
	private void tickLiquidForm() {
		if (!this.isLiquidForm()) {
			return;
		}

		this.m_21573_().m_26573_();
		this.m_6710_(null);
		this.m_6703_(null);
		this.lockLiquidRotation();
		if (this.f_19794_) {
			this.f_19794_ = false;
		}
		if (this.m_20068_()) {
			this.m_20242_(false);
		}

		// While the delay runs, any heal from elsewhere is cut back to 1.
		if (this.m_21223_() > LIQUID_HEAL_AMOUNT && this.liquidHealDelayTicks > 0) {
			this.m_21153_(LIQUID_HEAL_AMOUNT);
		}

		// The 200-tick delay counts down first, and healing starts only after it ends.
		if (this.liquidHealDelayTicks > 0) {
			this.liquidHealDelayTicks--;
			this.m_21153_(Math.min(LIQUID_HEAL_AMOUNT, this.m_21233_()));
			return;
		}

		// Heals 1 point every 10 ticks, so from 1 to 20 health takes 19 heals, 190 ticks; in all
		// about 390 ticks after entering.
		if (++this.liquidHealTicker >= LIQUID_HEAL_INTERVAL_TICKS) {
			this.liquidHealTicker = 0;
			this.m_5634_(LIQUID_HEAL_AMOUNT);
		}

		// Liquid form ends on its own when health reaches the maximum.
		if (this.m_21223_() >= this.m_21233_()) {
			this.finishLiquidForm();
		}
	}

	/**
	 * Pins the ship on the rod top, starts the 20-tick counter that tickRodFusion reads and plays
	 * the triggerable UPGRADE animation.
	 */
	private void beginRodUpgrade(Vec3 rodTop) {
		this.rodFusionUpgradeTicks = ROD_UPGRADE_TICKS;
		this.m_6034_(rodTop.f_82479_, rodTop.f_82480_, rodTop.f_82481_);
		this.m_20256_(Vec3.f_82478_);
		this.randomIdleTicks = 0;
		this.triggerAnim(ANIMATION_CONTROLLER, UPGRADE_ANIMATION);
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.NEUTRAL, 0.7F, 1.45F);
	}

	private void completeRodFusion(Vec3 rodTop) {
		// The rod is replaced with the state of Blocks.f_50016_ only if it still stands, and the
		// consumed flag is set only then, so restoring never creates a second rod.
		if (this.rodFusionTargetPos != null && this.m_9236_().m_8055_(this.rodFusionTargetPos).m_60713_(Blocks.f_152587_)) {
			this.m_9236_().m_7731_(this.rodFusionTargetPos, Blocks.f_50016_.m_49966_(), 3);
			this.rodFusionConsumedRod = true;
		}

		// Entering FORM_ROD_FUSION applies the attribute bonuses and fills health; the other lines
		// reset the combat counters and pick a starting strafe direction.
		this.setVisualForm(FORM_ROD_FUSION);
		this.rodFusionDurationTicks = ROD_FUSION_DURATION_TICKS;
		this.rodSkillCooldownTicks = 0;
		this.rodStrafeTicks = 0;
		this.rodStrafeDirection = this.m_217043_().m_188499_() ? 1 : -1;
		this.m_6034_(rodTop.f_82479_, rodTop.f_82480_, rodTop.f_82481_);
		this.m_20256_(Vec3.f_82478_);
		this.f_19794_ = false;
		this.m_20242_(false);
	}

	/**
	 * Shared exit path: puts back any consumed rod, then clears all rod fields. The form goes back
	 * to normal only when not liquid-protected, so a liquid form that started mid-fusion is kept.
	 */
	private void endRodFusion() {
		this.restoreConsumedRodAtReleasePosition();
		this.rodFusionTargetPos = null;
		this.rodFusionAttackerId = null;
		this.rodFusionApproachTicks = 0;
		this.rodFusionUpgradeTicks = 0;
		this.rodFusionDurationTicks = 0;
		this.rodSkillCooldownTicks = 0;
		this.rodStrafeTicks = 0;
		this.rodStrafeDirection = 1;
		this.f_19804_.m_135381_(DATA_ROD_CAST_TICKS, 0);
		this.rodFusionConsumedRod = false;
		if (!this.isLiquidProtected()) {
			this.setVisualForm(FORM_NORMAL);
			this.f_19794_ = false;
			this.m_20242_(false);
		}
	}

	/**
	 * Places the rod at the first free candidate spot; if none is free, m_19998_ is called with
	 * the rod block.
	 */
	private void restoreConsumedRodAtReleasePosition() {
		if (!this.rodFusionConsumedRod) {
			return;
		}

		BlockPos releasePos = this.findRodReleasePosition();
		if (releasePos != null) {
			this.m_9236_().m_7731_(releasePos, Blocks.f_152587_.m_49966_(), 3);
		} else {
			this.m_19998_(Blocks.f_152587_);
		}
	}

	@Nullable
	private BlockPos findRodReleasePosition() {
		BlockPos base = this.m_20183_();
		// Candidate order: the ship's own position, then below, above and the four horizontal
		// neighbours; the first whose state passes m_60795_ or m_247087_ wins.
		BlockPos[] candidates = new BlockPos[] {
				base,
				base.m_7495_(),
				base.m_7494_(),
				base.m_122012_(),
				base.m_122019_(),
				base.m_122024_(),
				base.m_122029_()
		};

		for (BlockPos candidate : candidates) {
			BlockState state = this.m_9236_().m_8055_(candidate);
			if (state.m_60795_() || state.m_247087_()) {
				return candidate.m_7949_();
			}
		}
		return null;
	}

	/**
	 * Safe to call when no fusion runs; it does nothing unless a target is set or the rod form is
	 * shown.
	 */
	private void cancelRodFusionSequence() {
		if (this.rodFusionTargetPos != null || this.isRodFusionVisual()) {
			this.endRodFusion();
		}
	}

	/**
	 * Ends any jump and rod fusion first, because those would otherwise keep steering the frozen
	 * body. Then it captures rotation, pins health to the floor and starts the 15-tick transition.
	 */
	private void beginLiquidUpgrade() {
		this.clearFusionJump();
		this.cancelRodFusionSequence();
		this.m_21573_().m_26573_();
		this.m_6710_(null);
		this.m_6703_(null);

		this.liquidUpgradeTicks = LIQUID_UPGRADE_TICKS;
		this.liquidHealDelayTicks = LIQUID_HEAL_DELAY_TICKS;
		this.liquidHealTicker = 0;
		this.liquidLockedYRot = this.m_146908_();
		this.liquidLockedXRot = this.m_146909_();
		this.setVisualForm(FORM_LIQUID_UPGRADE);
		this.m_21153_(Math.min(LIQUID_HEAL_AMOUNT, this.m_21233_()));
		this.m_20256_(Vec3.f_82478_);
		this.f_19789_ = 0.0F;
		this.f_19794_ = true;
		this.m_20242_(true);
		this.randomIdleTicks = 0;

		this.m_9236_().m_7605_(this, (byte) 2);
		this.m_9236_().m_5594_(null, this.m_20183_(), this.m_7975_(this.m_269291_().m_269264_()), SoundSource.NEUTRAL, 0.8F, 0.9F);
	}

	/**
	 * Restores gravity and collisions; the 200-tick heal delay set in beginLiquidUpgrade is left
	 * running.
	 */
	private void activateLiquidForm() {
		this.setVisualForm(FORM_LIQUID);
		this.liquidUpgradeTicks = 0;
		this.m_21153_(Math.min(LIQUID_HEAL_AMOUNT, this.m_21233_()));
		this.m_20256_(Vec3.f_82478_);
		this.f_19789_ = 0.0F;
		this.f_19794_ = false;
		this.m_20242_(false);
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12388_, SoundSource.NEUTRAL, 0.8F, 0.8F);
	}

	/**
	 * Clears every liquid counter so a later lethal hit starts the cycle fresh.
	 */
	private void finishLiquidForm() {
		this.setVisualForm(FORM_NORMAL);
		this.f_19794_ = false;
		this.m_20242_(false);
		this.liquidUpgradeTicks = 0;
		this.liquidHealDelayTicks = 0;
		this.liquidHealTicker = 0;
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12470_, SoundSource.NEUTRAL, 0.7F, 1.35F);
	}

	/**
	 * Refuses when f_46443_ is true, when m_6084_ is false, or while any other sequence or form is
	 * active, so an owner alert during a fight doesn't restart it.
	 */
	private boolean tryStartRodFusion(@Nullable LivingEntity attacker) {
		if (this.m_9236_().f_46443_ || !this.m_6084_() || this.isLiquidProtected() || this.isRodFusionVisual() || this.isRodFusionSequenceActive() || this.isFusionJumpActive()) {
			return false;
		}

		// With no rod within range nothing starts, and the attacker isn't recorded either.
		BlockPos rodPos = this.findNearestLightningRod();
		if (rodPos == null) {
			return false;
		}

		// Invalid attackers are not remembered, so resolveRodFusionTarget falls back to the other
		// sources.
		if (attacker != null && this.isValidCombatTarget(attacker)) {
			this.rodFusionAttackerId = attacker.m_20148_();
			this.m_6710_(attacker);
			this.m_6703_(attacker);
		} else {
			this.rodFusionAttackerId = null;
		}

		this.rodFusionTargetPos = rodPos;
		this.rodFusionApproachTicks = ROD_APPROACH_MAX_TICKS;
		this.rodFusionUpgradeTicks = 0;
		this.rodFusionDurationTicks = 0;
		this.rodSkillCooldownTicks = 0;
		this.randomIdleTicks = 0;
		this.m_21573_().m_26573_();
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12470_, SoundSource.NEUTRAL, 0.7F, 1.2F);
		return true;
	}

	@Nullable
	private BlockPos findNearestLightningRod() {
		BlockPos origin = this.m_20183_();
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		BlockPos min = origin.m_7918_(-ROD_SEARCH_RADIUS, -ROD_SEARCH_RADIUS, -ROD_SEARCH_RADIUS);
		BlockPos max = origin.m_7918_(ROD_SEARCH_RADIUS, ROD_SEARCH_RADIUS, ROD_SEARCH_RADIUS);

		// Scans all 4913 positions; a strict less-than keeps the first position found when
		// distances tie.
		for (BlockPos candidate : BlockPos.m_121940_(min, max)) {
			if (!this.m_9236_().m_8055_(candidate).m_60713_(Blocks.f_152587_)) {
				continue;
			}
			double distance = candidate.m_123331_(origin);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate.m_7949_();
			}
		}

		return best;
	}

	/**
	 * Candidates in priority order: the stored attacker, whatever last hurt the ship, its current
	 * target, then whatever last hurt the owner and whatever the owner last attacked. Each must
	 * pass isValidCombatTarget and lie within 18 blocks.
	 */
	@Nullable
	private LivingEntity resolveRodFusionTarget() {
		double rangeSqr = ROD_ATTACK_RANGE * ROD_ATTACK_RANGE;
		if (this.m_9236_() instanceof ServerLevel serverLevel && this.rodFusionAttackerId != null) {
			Entity entity = serverLevel.m_8791_(this.rodFusionAttackerId);
			if (entity instanceof LivingEntity living && this.isValidCombatTarget(living) && this.m_20280_(living) <= rangeSqr) {
				return living;
			}
		}

		LivingEntity selfHurtBy = this.m_21188_();
		if (selfHurtBy != null && this.isValidCombatTarget(selfHurtBy) && this.m_20280_(selfHurtBy) <= rangeSqr) {
			return selfHurtBy;
		}

		LivingEntity current = this.m_5448_();
		if (current != null && this.isValidCombatTarget(current) && this.m_20280_(current) <= rangeSqr) {
			return current;
		}

		LivingEntity owner = this.m_269323_();
		if (owner != null) {
			LivingEntity ownerHurtBy = owner.m_21188_();
			// The owner's own records can point back at this ship, so the ship is excluded
			// explicitly.
			if (ownerHurtBy != null && ownerHurtBy != this && this.isValidCombatTarget(ownerHurtBy) && this.m_20280_(ownerHurtBy) <= rangeSqr) {
				return ownerHurtBy;
			}
			LivingEntity ownerHurt = owner.m_21214_();
			if (ownerHurt != null && ownerHurt != this && this.isValidCombatTarget(ownerHurt) && this.m_20280_(ownerHurt) <= rangeSqr) {
				return ownerHurt;
			}
		}

		return null;
	}

	/**
	 * Besides liveness, same level and not self, the target must pass m_5833_ being false and the
	 * faction helper's canTarget.
	 */
	private boolean isValidCombatTarget(LivingEntity target) {
		return target != null
				&& target.m_6084_()
				&& target.m_9236_() == this.m_9236_()
				&& target != this
				&& !target.m_5833_()
				&& MaltruantFactionHelper.canTarget(this, target);
	}

	private void fireRodLightningProjectile(LivingEntity target) {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel) || !this.isValidCombatTarget(target)) {
			return;
		}

		// If the projectile entity type isn't registered, only the cast sound plays.
		EntityType<?> projectileType = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
		if (projectileType == null) {
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12521_, SoundSource.NEUTRAL, 0.55F, 1.35F);
			return;
		}

		// Spawn point is 0.35 ahead of the eyes along the view vector; if the target's eyes
		// coincide with it, the view vector is used as the direction.
		Vec3 origin = this.m_146892_().m_82549_(this.m_20154_().m_82490_(0.35D));
		Vec3 aimPoint = target.m_146892_();
		Vec3 direction = aimPoint.m_82546_(origin);
		if (direction.m_82556_() <= 1.0E-6D) {
			direction = this.m_20154_();
		}
		direction = direction.m_82541_();

		// The entity is configured through its tag: 10 damage, no gravity, size 1, a 100-tick
		// lifetime, dying on any hit, with hit commands, tags and a trail appearance.
		CompoundTag nbt = new CompoundTag();
		nbt.m_128359_("id", "palladium:custom_projectile");
		nbt.m_128350_("Damage", ROD_PROJECTILE_DAMAGE);
		nbt.m_128350_("Gravity", 0.0F);
		nbt.m_128350_("Size", 1.0F);
		nbt.m_128405_("Lifetime", 100);
		nbt.m_128359_("CommandOnEntityHit", "superpower add alienevo:electrocute @e[limit=1,type=!palladium:custom_projectile,sort=nearest,tag=!habb.speedforce,type=!item,type=!armor_stand,type=!item_frame,type=!palladium:custom_projectile,type=!experience_orb,type=!palladium:suit_stand]");
		nbt.m_128359_("CommandOnBlockHit", "summon minecraft:lightning_bolt");
		nbt.m_128379_("DieOnEntityHit", true);
		nbt.m_128379_("DieOnBlockHit", true);

		ListTag tags = new ListTag();
		tags.add(StringTag.m_129297_("ship_lightning"));
		tags.add(StringTag.m_129297_("lightning"));
		nbt.m_128365_("Tags", tags);

		ListTag appearances = new ListTag();
		CompoundTag trail = new CompoundTag();
		trail.m_128359_("Type", "trail");
		trail.m_128359_("Trail", "alienevo:lightning");
		appearances.add(trail);
		nbt.m_128365_("Appearances", appearances);

		Entity entity = projectileType.m_20615_(serverLevel);
		if (entity == null) {
			return;
		}

		entity.m_20258_(nbt);
		// Yaw and pitch come from the direction in degrees, with the same 90-degree yaw offset and
		// pitch sign as facePosition.
		float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(direction.f_82480_, Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * 57.2957763671875D);
		entity.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, pitch);
		// The owner and launch velocity, speed 3.0 with no spread, are set only when the created
		// entity is a Projectile.
		if (entity instanceof Projectile projectile) {
			projectile.m_5602_(this);
			projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 3.0F, 0.0F);
		}
		serverLevel.m_7967_(entity);
		serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12521_, SoundSource.NEUTRAL, 0.55F, 1.35F);
	}

	/**
	 * Turns body, head and previous-rotation fields toward a point measured from the eyes; a
	 * near-zero offset leaves rotation unchanged.
	 */
	private void facePosition(Vec3 position) {
		Vec3 direction = position.m_82546_(this.m_146892_());
		if (direction.m_82556_() < 1.0E-6D) {
			return;
		}

		double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
		float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * 57.2957763671875D);
		this.m_146922_(yaw);
		this.m_146926_(pitch);
		this.m_5616_(yaw);
		this.f_20883_ = yaw;
		this.f_20884_ = yaw;
		this.f_20886_ = yaw;
		this.f_19860_ = pitch;
	}

	/**
	 * Called with the owner and the owner's attacker; each nearby living, tamed ship owned by that
	 * player tries to start a rod fusion. A ship skips an attacker it couldn't target, while a
	 * null attacker still lets it start.
	 */
	public static void alertOwnedShipsOfOwnerDamage(LivingEntity owner, @Nullable LivingEntity attacker) {
		if (!(owner.m_9236_() instanceof ServerLevel serverLevel) || owner.m_5833_()) {
			return;
		}

		AABB searchBox = owner.m_20191_().m_82400_(OWNER_ASSIST_RADIUS);
		for (ShipEntity ship : serverLevel.m_6443_(ShipEntity.class, searchBox, nearbyShip -> nearbyShip.m_6084_() && nearbyShip.m_21824_() && nearbyShip.m_21830_(owner))) {
			if (attacker != null && !ship.isValidCombatTarget(attacker)) {
				continue;
			}
			ship.tryStartRodFusion(attacker);
		}
	}

	/**
	 * Sets targets only for a valid attacker but tries the rod fusion either way, so a hit from an
	 * unresolved source still sends the ship to a rod.
	 */
	private void handleDefensiveTrigger(@Nullable LivingEntity attacker) {
		if (attacker != null && this.isValidCombatTarget(attacker)) {
			this.m_6710_(attacker);
			this.m_6703_(attacker);
		}
		this.tryStartRodFusion(attacker);
	}

	/**
	 * Each tick it first re-checks the player and fusion eligibility, ending the jump if either
	 * fails, then runs warmup, staging and the final approach.
	 */
	private void tickFusionJump() {
		if (this.fusionTargetId == null) {
			return;
		}

		if (!(this.m_9236_() instanceof ServerLevel serverLevel)
				|| !(serverLevel.m_8791_(this.fusionTargetId) instanceof ServerPlayer player)
				|| !this.canStartFusionWith(player)) {
			this.clearFusionJump();
			return;
		}

		this.m_21573_().m_26573_();
		this.faceFusionTarget(player);

		// Warmup holds still for 10 ticks; the sound plays on the tick the counter reaches 0, and
		// flight starts on the next tick.
		if (this.fusionJumpWarmupTicks > 0) {
			this.m_20256_(Vec3.f_82478_);
			this.f_19789_ = 0.0F;
			if (--this.fusionJumpWarmupTicks == 0) {
				this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12387_, SoundSource.NEUTRAL, 0.7F, 1.25F);
			}
			return;
		}

		this.f_19794_ = true;
		this.m_20242_(true);
		this.f_19789_ = 0.0F;
		++this.fusionFlightTicks;

		Vec3 stageTarget = this.getFusionStageTarget(player);
		// Staging lasts until 4 ticks have been spent snapped to the stage point; after that the
		// target becomes the centre of the player's box.
		boolean staging = this.fusionStageHoldTicks < FUSION_STAGE_HOLD_TICKS;
		Vec3 target = staging ? stageTarget : player.m_20191_().m_82399_();
		Vec3 current = this.m_20182_();
		Vec3 motion = target.m_82546_(current);
		double distance = motion.m_82553_();
		// Moves at most 0.45 per tick straight at the target without collisions; within 0.08 it
		// snaps onto it, and only snapped ticks count toward the stage hold.
		if (distance > FUSION_REACH_DISTANCE) {
			Vec3 step = motion.m_82541_().m_82490_(Math.min(FUSION_JUMP_SPEED, distance));
			Vec3 nextPosition = current.m_82549_(step);
			this.m_6034_(nextPosition.f_82479_, nextPosition.f_82480_, nextPosition.f_82481_);
			this.m_20256_(step);
			this.f_19812_ = true;
		} else {
			this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
			this.m_20256_(Vec3.f_82478_);
			if (staging) {
				++this.fusionStageHoldTicks;
			}
		}

		// Contact counts only after 8 flight ticks; before that, nearness resets the overlap
		// count, so a ship starting beside the player still shows a short flight.
		boolean canCompleteFusion = this.fusionFlightTicks >= FUSION_MIN_FLIGHT_TICKS;
		if (canCompleteFusion && this.isCloseEnoughForFusion(player)) {
			this.m_20256_(Vec3.f_82478_);
			++this.fusionBodyOverlapTicks;
		} else {
			this.fusionBodyOverlapTicks = 0;
		}

		// With the hold at 1 tick, fusion happens on the first qualifying tick. The ship's data is
		// written into a tag before the upgrade and fusion handlers run, and m_146870_ is called
		// last.
		if (this.fusionBodyOverlapTicks >= FUSION_BODY_OVERLAP_HOLD_TICKS) {
			CompoundTag shipData = new CompoundTag();
			this.m_20240_(shipData);
			SelfUpgradeCommand.applyShipUpgrade(player, this.fusionGlowColor);
			ShipUpgradeFusionHandler.startFusion(player, shipData, this.fusionGlowColor);
			this.m_146870_();
			return;
		}

		// Counts only flight ticks, so after 32 without fusing the jump is dropped.
		if (--this.fusionJumpTicks <= 0) {
			this.clearFusionJump();
		}
	}

	private Vec3 getFusionStageTarget(ServerPlayer player) {
		// A point 0.95 ahead of the player's eyes along their yaw, lowered by half the ship's
		// height so the ship's centre lines up with eye level.
		Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_());
		return player.m_146892_()
				.m_82549_(forward.m_82490_(FUSION_STAGE_DISTANCE))
				.m_82492_(0.0D, this.m_20206_() * 0.5D, 0.0D);
	}

	private boolean isCloseEnoughForFusion(ServerPlayer player) {
		// Compares box centres by squared distance, so the 2.8 limit is checked against 7.84.
		Vec3 shipCenter = this.m_20191_().m_82399_();
		Vec3 playerCenter = player.m_20191_().m_82399_();
		return shipCenter.m_82557_(playerCenter) < FUSION_COMPLETE_DISTANCE * FUSION_COMPLETE_DISTANCE;
	}

	/**
	 * Same rotation math as facePosition, aimed from eye to eye at the player.
	 */
	private void faceFusionTarget(ServerPlayer player) {
		Vec3 direction = player.m_146892_().m_82546_(this.m_146892_());
		if (direction.m_82556_() < 1.0E-6D) {
			return;
		}

		double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
		float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * 57.2957763671875D);
		this.m_146922_(yaw);
		this.m_146926_(pitch);
		this.m_5616_(yaw);
		this.f_20883_ = yaw;
		this.f_20884_ = yaw;
		this.f_20886_ = yaw;
		this.f_19860_ = pitch;
	}

	/**
	 * Also resets collisions, gravity and motion, so every exit from a jump, including an early
	 * one, leaves normal physics.
	 */
	private void clearFusionJump() {
		this.fusionTargetId = null;
		this.fusionJumpWarmupTicks = 0;
		this.fusionJumpTicks = 0;
		this.fusionStageHoldTicks = 0;
		this.fusionFlightTicks = 0;
		this.fusionBodyOverlapTicks = 0;
		this.f_19794_ = false;
		this.m_20242_(false);
		this.m_20256_(Vec3.f_82478_);
	}

	/**
	 * The counters are set in full here because tickFusionJump relies on them starting from these
	 * values; the current path and motion are cleared as well.
	 */
	private void beginFusionJump(ServerPlayer player) {
		this.fusionTargetId = player.m_20148_();
		this.fusionJumpWarmupTicks = FUSION_JUMP_WARMUP_TICKS;
		this.fusionJumpTicks = FUSION_JUMP_TICKS;
		this.fusionStageHoldTicks = 0;
		this.fusionFlightTicks = 0;
		this.fusionBodyOverlapTicks = 0;
		this.fusionGlowColor = this.getGlowColor();
		this.randomIdleTicks = 0;
		this.m_21573_().m_26573_();
		this.m_20256_(Vec3.f_82478_);
		this.faceFusionTarget(player);
		this.triggerAnim(ANIMATION_CONTROLLER, JUMP_ANIMATION);
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12470_, SoundSource.NEUTRAL, 0.7F, 1.15F);
	}

	/**
	 * Requires the first power and not the upgraded one, and requires that the collection from
	 * m_19880_ holds neither tag; a player who has already fused fails this check.
	 */
	private static boolean canFuseWith(Player player) {
		return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
				&& !PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade")
				&& !player.m_19880_().contains("Clockwork_10k")
				&& !player.m_19880_().contains("Clock_Upgrade");
	}

	private boolean canStartFusionWith(Player player) {
		return canFuseWith(player) && this.m_21824_() && this.m_21830_(player);
	}

	/**
	 * The idle cycle runs only when the ship is alive and still; movement or m_21224_ cuts it
	 * short. Variant 0 gets 90 ticks but the controller has no clip for it, so plain IDLE plays;
	 * variants 1 and 2 get 70 ticks. The next pick comes after 100 to 239 ticks.
	 */
	private void tickClientAnimations() {
		if (this.hurtAnimationTicks > 0) {
			this.hurtAnimationTicks--;
		}
		if (this.m_21224_() || this.isMovingForAnimation()) {
			this.randomIdleTicks = 0;
			return;
		}
		if (this.randomIdleTicks > 0) {
			this.randomIdleTicks--;
			return;
		}
		if (this.randomIdleCooldown > 0) {
			this.randomIdleCooldown--;
			return;
		}
		this.randomIdleVariant = this.f_19796_.m_188503_(3);
		this.randomIdleTicks = this.randomIdleVariant == 0 ? 90 : 70;
		this.randomIdleCooldown = 100 + this.f_19796_.m_188503_(140);
	}

	@Override
	public boolean m_6469_(@Nonnull DamageSource source, float amount) {
		// While liquid-protected all damage is refused without side effects.
		if (this.isLiquidProtected()) {
			return false;
		}
		// Ignored sources also clear fire, so a burning ship stops burning on the next fire hit.
		if (this.ignoresShipDamage(source)) {
			this.clearShipFireState();
			return false;
		} else {
			Entity trueAttacker = MaltruantFactionHelper.resolveTrueAttacker(source);
			LivingEntity livingAttacker = trueAttacker instanceof LivingEntity living ? living : null;
			// A hit that would take the ship to zero is replaced by the liquid upgrade and
			// reported as not taken. For example, at 6 health a hit of 6 starts the upgrade, while
			// 5.9 is applied normally.
			if (!this.m_9236_().f_46443_ && amount > 0.0F && amount >= this.m_21223_()) {
				this.beginLiquidUpgrade();
				return false;
			}
			boolean hurt = super.m_6469_(source, amount);
			// Only a hit the parent accepted triggers defence, so blocked or invulnerable hits
			// don't start a rod fusion.
			if (hurt && !this.m_9236_().f_46443_) {
				this.handleDefensiveTrigger(livingAttacker);
			}
			if (hurt && this.m_9236_().f_46443_) {
				this.hurtAnimationTicks = 15;
				this.randomIdleTicks = 0;
			}
			return hurt;
		}
	}

	@Override
	public boolean m_6673_(@Nonnull DamageSource source) {
		// Matches the handler's early exits, so other checks see the ship as invulnerable in the
		// same cases.
		return this.isLiquidProtected() || this.ignoresShipDamage(source) || super.m_6673_(source);
	}

	public boolean m_6051_() {
		return false;
	}

	public boolean m_5825_() {
		return true;
	}

	@Override
	protected void m_7472_(@Nonnull DamageSource source, int looting, boolean recentlyHit) {
		super.m_7472_(source, looting, recentlyHit);
	}

	@Override
	protected SoundEvent m_7515_() {
		return null;
	}

	@Override
	protected SoundEvent m_7975_(@Nonnull DamageSource damageSource) {
		return SoundEvents.f_144063_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_144062_;
	}

	/**
	 * The controller checks states in priority order: the liquid upgrade shows HURT or UPGRADE,
	 * then liquid, death, rod combat, glide, rod upgrade, hurt, walking at 1.6 speed, the random
	 * idles and finally IDLE. JUMP and UPGRADE can also be triggered by name.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		AnimationController<ShipEntity> controller = new AnimationController<>(this, ANIMATION_CONTROLLER, 5, state -> {
			state.getController().setAnimationSpeed(1.0D);
			if (this.isLiquidUpgradeVisual()) {
				if (this.f_20916_ > 0 || this.hurtAnimationTicks > 0) {
					return state.setAndContinue(HURT);
				}
				return state.setAndContinue(UPGRADE);
			}
			if (this.isLiquidForm()) {
				return state.setAndContinue(MECHAMORPH_LIQUID);
			}
			if (this.m_21224_()) {
				return state.setAndContinue(DEAD);
			}
			if (this.isRodFusionVisual()) {
				return state.setAndContinue(ROD_FUSION_LOOP);
			}
			if (this.isGlideVisual()) {
				return state.setAndContinue(IDLE);
			}
			if (this.isRodUpgradeActive()) {
				return state.setAndContinue(UPGRADE);
			}
			if (this.f_20916_ > 0 || this.hurtAnimationTicks > 0) {
				return state.setAndContinue(HURT);
			}
			if (this.isMovingForAnimation()) {
				state.getController().setAnimationSpeed(1.60D);
				return state.setAndContinue(WALK);
			}
			if (this.randomIdleTicks > 0) {
				if (this.randomIdleVariant == 1) {
					return state.setAndContinue(IDLE_2);
				}
				if (this.randomIdleVariant == 2) {
					return state.setAndContinue(IDLE_3);
				}
			}
			return state.setAndContinue(IDLE);
		});
		controller.triggerableAnim(JUMP_ANIMATION, JUMP);
		controller.triggerableAnim(UPGRADE_ANIMATION, UPGRADE);
		controllers.add(controller);
	}

	/**
	 * Counts as moving with horizontal speed above 0.01, a walk animation value above 0.01, or any
	 * unfinished path, so a ship waiting on a path still walks.
	 */
	private boolean isMovingForAnimation() {
		return this.m_20184_().m_165925_() > 1.0E-4D || this.f_267362_.m_267731_() > 0.01F || !this.m_21573_().m_26571_();
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Checks run in order: Galvan circuit, crystal, empty bucket, liquid fuse block, then fusion
	 * jump, and anything left goes to the parent.
	 */
	@Override
	@Nonnull
	public InteractionResult m_6071_(@Nonnull Player player, @Nonnull InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (isGalvanCircuit(stack)) {
			return this.handleGalvanCircuitInteraction(player, stack);
		}

		OptionalInt crystalGlowColor = getCrystalGlowColor(stack);
		if (crystalGlowColor.isPresent()) {
			// Only the owner can recolor; one crystal is used up only when the color actually
			// changes and the player lacks f_35937_.
			if (!this.m_21830_(player)) {
				return InteractionResult.m_19078_(this.m_9236_().f_46443_);
			}

			int newGlowColor = crystalGlowColor.getAsInt();
			if (!this.m_9236_().f_46443_) {
				boolean changed = this.getGlowColor() != newGlowColor;
				this.setGlowColor(newGlowColor);
				if (changed && !player.m_150110_().f_35937_) {
					stack.m_41774_(1);
				}
				this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11871_, SoundSource.NEUTRAL, 0.6F, 1.4F);
			}
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}

		if (isEmptyBucket(stack)) {
			// A tamed ship can be bucketed only by its owner; an untamed one by anyone.
			if (this.m_21824_() && !this.m_21830_(player)) {
				return InteractionResult.m_19078_(this.m_9236_().f_46443_);
			}

			// The rod fusion is cancelled before m_20240_ writes the bucket data, so the consumed
			// rod is put back and the bonus modifiers aren't saved into the bucket.
			if (!this.m_9236_().f_46443_ && (this.isRodFusionVisual() || this.isRodFusionSequenceActive() || this.isRodUpgradeActive())) {
				this.cancelRodFusionSequence();
			}
			ItemStack shipBucket = ShipBucketItem.createFilledBucket(stack);
			CompoundTag entityData = new CompoundTag();
			this.m_20240_(entityData);
			shipBucket.m_41784_().m_128365_("BucketData", entityData);
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144077_, SoundSource.NEUTRAL, 1.0F, 1.0F);

			// If the bucket stack becomes empty the filled bucket takes its place; otherwise it
			// goes into the inventory, and if that fails m_36176_ is called with it.
			if (!this.m_9236_().f_46443_) {
				if (player.m_150110_().f_35937_) {
					player.m_21008_(hand, shipBucket);
				} else {
					stack.m_41774_(1);
					if (stack.m_41619_()) {
						player.m_21008_(hand, shipBucket);
					} else if (!player.m_150109_().m_36054_(shipBucket)) {
						player.m_36176_(shipBucket, false);
					}
				}
				this.m_146870_();
			}
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}

		// A liquid-protected ship can't be fused, and the click is consumed so the parent handler
		// doesn't act on it.
		if (this.isLiquidProtected() && canFuseWith(player)) {
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}

		if (this.m_9236_().f_46443_) {
			// Where f_46443_ is true, success is predicted for a valid fusion; the other side then
			// starts the jump.
			return this.canStartFusionWith(player) ? InteractionResult.SUCCESS : super.m_6071_(player, hand);
		}

		if (player instanceof ServerPlayer serverPlayer && this.canStartFusionWith(serverPlayer)) {
			// A jump may interrupt rod combat, which is ended first so the rod comes back before
			// the ship flies off.
			if (this.isRodFusionVisual()) {
				this.endRodFusion();
			}
			this.beginFusionJump(serverPlayer);
			return InteractionResult.CONSUME;
		}

		return super.m_6071_(player, hand);
	}

	/**
	 * Untamed ships only: one item is used unless f_35937_ is set, and taming succeeds half the
	 * time. Each outcome broadcasts its own status byte and sound.
	 */
	private InteractionResult handleGalvanCircuitInteraction(Player player, ItemStack stack) {
		if (this.m_9236_().f_46443_) {
			return InteractionResult.SUCCESS;
		}
		if (this.m_21824_()) {
			return InteractionResult.CONSUME;
		}
		if (!player.m_150110_().f_35937_) {
			stack.m_41774_(1);
		}
		this.m_21573_().m_26573_();
		this.randomIdleTicks = 0;
		if (this.f_19796_.m_188501_() < TAME_SUCCESS_CHANCE) {
			this.m_21828_(player);
			this.m_21839_(false);
			this.m_9236_().m_7605_(this, (byte) 7);
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11871_, SoundSource.NEUTRAL, 0.7F, 1.35F);
		} else {
			this.m_9236_().m_7605_(this, (byte) 6);
			this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12470_, SoundSource.NEUTRAL, 0.65F, 0.75F);
		}
		return InteractionResult.CONSUME;
	}

	private static boolean isGalvanCircuit(ItemStack stack) {
		ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return GALVAN_CIRCUIT.equals(itemId);
	}

	/**
	 * Makes the circuit the only item the parent's food checks accept.
	 */
	@Override
	public boolean m_6898_(@Nonnull ItemStack stack) {
		return isGalvanCircuit(stack);
	}

	@Nullable
	@Override
	public AgeableMob m_142606_(@Nonnull ServerLevel level, @Nonnull AgeableMob partner) {
		return null;
	}

	@Override
	public boolean m_6040_() {
		return true;
	}

	public static boolean isEmptyBucket(ItemStack stack) {
		return BucketUsePriorityHelper.isEmptyBucketLike(stack);
	}

	/**
	 * Base values here must match the constants that syncBaseStats writes back on load.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, BASE_MAX_HEALTH)
				.m_22268_(Attributes.f_22284_, BASE_ARMOR)
				.m_22268_(Attributes.f_22285_, BASE_ARMOR_TOUGHNESS)
				.m_22268_(Attributes.f_22279_, 0.28D)
				.m_22268_(Attributes.f_22277_, 16.0D);
	}

	@Override
	public boolean m_6573_(@Nonnull Player player) {
		return true;
	}

	/**
	 * Follows the owner between a start and a stop distance, both stored squared; the ship
	 * constructs it with 5 and 2, giving 25 and 4. It claims MOVE and LOOK, so wandering goals
	 * can't steer while it runs.
	 */
	private static final class ShipFollowOwnerGoal extends Goal {
		private final ShipEntity ship;
		private final double speedModifier;
		private final float startDistanceSqr;
		private final float stopDistanceSqr;
		@Nullable
		private LivingEntity owner;
		private int timeToRecalculatePath;

		private ShipFollowOwnerGoal(ShipEntity ship, double speedModifier, float startDistance, float stopDistance) {
			this.ship = ship;
			this.speedModifier = speedModifier;
			this.startDistanceSqr = startDistance * startDistance;
			this.stopDistanceSqr = stopDistance * stopDistance;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			// Won't start without an owner, for a ship that isn't tamed or has m_21827_ set, or
			// within 5 blocks; the owner it finds is kept for the rest of the run.
			LivingEntity owner = this.ship.m_269323_();
			if (owner == null || owner.m_5833_() || !this.ship.m_21824_() || this.ship.m_21827_()) {
				return false;
			}
			if (this.ship.m_20280_(owner) < this.startDistanceSqr) {
				return false;
			}
			this.owner = owner;
			return true;
		}

		@Override
		public boolean m_8045_() {
			// Keeps running until within 2 blocks, which is closer than the start distance, so the
			// ship doesn't start and stop at a single edge.
			return this.owner != null && !this.owner.m_5833_() && this.ship.m_21824_() && !this.ship.m_21827_() && this.ship.m_20280_(this.owner) > this.stopDistanceSqr;
		}

		@Override
		public void m_8056_() {
			// A zero timer makes the first tick compute a path at once.
			this.timeToRecalculatePath = 0;
		}

		@Override
		public void m_8041_() {
			// Dropping the owner and stopping the path keeps a finished follow from leaving the
			// ship walking.
			this.owner = null;
			this.ship.m_21573_().m_26573_();
		}

		@Override
		public void m_8037_() {
			if (this.owner == null) {
				return;
			}

			this.ship.m_21563_().m_24960_(this.owner, 10.0F, 40.0F);
			// Recomputes the path every 10 ticks rather than every tick, while looking at the
			// owner every tick.
			if (--this.timeToRecalculatePath <= 0) {
				this.timeToRecalculatePath = 10;
				this.ship.m_21573_().m_5624_(this.owner, this.speedModifier);
			}
		}
	}
}
