/*
 * Decides which entities belong to the Maltruant faction and whether a hit counts as friendly
 * fire, and drives the effects of chronosapien hits: status effects, knockback, coloured impact
 * pulses and staged block fading. Friendly-fire checks first unwrap a projectile to its owner
 * through resolveTrueAttacker, then compare faction membership, m_7307_ in both directions and
 * tamed-owner UUIDs. Each impact request passes through a static cooldown map keyed by dimension,
 * source UUID, block and explosive flag. It then gets a tint from a priority chain over Palladium
 * properties, scoreboard objectives, persistent data and string markers, and is sent as a
 * ChronoImpactPulsePacket to players within 64 blocks. Ash replacement collects blocks in a cube,
 * sorts them by Manhattan distance, and staggers grayscale packets and scheduled removals; two
 * further methods move AlienEvo markers and timer scores between states.
 */
package chrono.entity.util;

import chrono.block.BlockRegistry;
import chrono.entity.ExoSkullEntity;
import chrono.entity.MaltruantEntity;
import chrono.entity.SubdoraEntity;
import chrono.entity.TimeBeastEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the cooldown map is the one mutable field, and every level and caller
 * shares it.
 */
public final class MaltruantFactionHelper {
    /**
     * Marker strings matched against an entity's m_19880_ collection with case-sensitive contains,
     * so "Maltruant" here and the lowercase "maltruant" used in isMaltruantOrTimeBeastSource are
     * different markers.
     */
    public static final String EXO_SKULL_FRIEND_TAG = "exo_skull_friend";
    public static final String SUBDORA_FRIEND_TAG = "subdora_friend";
    public static final String EXO_SKULL_ENTITY_TAG = "Exo_Skull";
    public static final String SUBDORA_ENTITY_TAG = "Subdora";
    public static final String MALTRUANT_ENTITY_TAG = "Maltruant";
    public static final String MALTRUANT_HAND_SHOT_PROJECTILE_TAG = "maltruant_hand_shot_projectile";
    public static final String MALTRUANT_SHOT_BEAM_PROJECTILE_TAG = "maltruant_shot_beam_projectile";
    public static final String MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG = "maltruant_double_beam_projectile";

    /**
     * Per-block chance in the 0..1 range, in the form the four-argument replaceBlocksWithAsh takes
     * as replaceChance.
     */
    public static final float ASH_REPLACE_CHANCE = 0.45F;

    /**
     * Durations are in ticks, so at 20 ticks per second the debuffs last 3 seconds and the Time
     * Beast weakness lasts 1 second.
     */
    private static final int TIME_DEBUFF_DURATION = 60;
    private static final int TIME_BEAST_WEAKNESS_DURATION = 20;
    private static final float TIME_BEAST_HIT_KNOCKBACK = 0.35F;
    /**
     * Compared squared, as 4096, against squared player distance, so no square root is taken per
     * player.
     */
    private static final double CHRONOSAPIEN_IMPACT_SYNC_RADIUS = 64.0D;

    /**
     * These instances only supply a key; getStringProperty looks up the handler's own registered
     * property under that key and reads that one.
     */
    private static final StringProperty UNIFORM = new StringProperty("uniform");
    private static final StringProperty UNIFORM_GLOW_COLOR_1 = new StringProperty("uniform_glow_color_1");
    private static final StringProperty UNIFORM_GLOW_COLOR_4 = new StringProperty("uniform_glow_color_4");
    /**
     * Channels are floats in the 0..1 range, the same range parseHexImpactTint produces from hex.
     */
    private static final ImpactTint CHRONOSAPIEN_IMPACT_GREEN = new ImpactTint(0.7529F, 1.0F, 0.0F);
    private static final ImpactTint CHRONOSAPIEN_IMPACT_RED = new ImpactTint(1.0F, 0.0F, 0.0F);

    /**
     * After an impact fires, the same key stays blocked for 5 ticks; the entry is pruned once game
     * time passes its expiry by more than 40 ticks, so it is dropped after tick fire + 45.
     */
    private static final long CHRONOSAPIEN_IMPACT_COOLDOWN_TICKS = 5L;
    private static final long CHRONOSAPIEN_IMPACT_COOLDOWN_GRACE_TICKS = 40L;
    private static final Map<ImpactCooldownKey, Long> CHRONOSAPIEN_IMPACT_COOLDOWNS = new HashMap<>();

    private MaltruantFactionHelper() {
    }

    /**
     * Class checks come first; failing those, any one of eight markers in the m_19880_ collection
     * is enough, so adding a marker brings any entity into the faction.
     */
    public static boolean isMaltruantFaction(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof MaltruantEntity
                || entity instanceof TimeBeastEntity
                || entity instanceof ExoSkullEntity
                || entity instanceof SubdoraEntity) {
            return true;
        }
        return entity.m_19880_().contains(MALTRUANT_ENTITY_TAG)
                || entity.m_19880_().contains("maltruant_friend")
                || entity.m_19880_().contains("maltruant_clone")
                || entity.m_19880_().contains("time_beast_friend")
                || entity.m_19880_().contains(EXO_SKULL_FRIEND_TAG)
                || entity.m_19880_().contains(SUBDORA_FRIEND_TAG)
                || entity.m_19880_().contains(EXO_SKULL_ENTITY_TAG)
                || entity.m_19880_().contains(SUBDORA_ENTITY_TAG);
    }

    /**
     * Only the attacker side is unwrapped to a projectile owner; the target is compared as given.
     * A self-hit returns false, so callers that block friendly fire still let an entity hurt
     * itself.
     */
    public static boolean isFriendlyFire(@Nullable Entity attackerLike, @Nullable Entity target) {
        Entity attacker = resolveTrueAttacker(attackerLike);
        if (attacker == null || target == null) {
            return false;
        }
        if (attacker == target) {
            return false;
        }
        if (isMaltruantFaction(attacker) && isMaltruantFaction(target)) {
            return true;
        }
        // A relation reported through m_7307_ by either side is enough, even when the other side
        // does not report it.
        if (attacker.m_7307_(target) || target.m_7307_(attacker)) {
            return true;
        }
        // Owners come only from tamed TamableAnimal instances, so this covers two pets of one
        // master and a master hitting its pet or the reverse.
        return hasSameOwner(attacker, target) || ownsEntity(attacker, target) || ownsEntity(target, attacker);
    }

    /**
     * A null source resolves to a null attacker, which makes the result false.
     */
    public static boolean isFriendlyFire(@Nullable DamageSource source, @Nullable Entity target) {
        return isFriendlyFire(resolveTrueAttacker(source), target);
    }

    /**
     * The first entity must have an owner, so two entities that both have none never count as
     * sharing one.
     */
    private static boolean hasSameOwner(Entity first, Entity second) {
        UUID firstOwner = getOwnerUuid(first);
        return firstOwner != null && firstOwner.equals(getOwnerUuid(second));
    }

    /**
     * Compares the possible owner's m_20148_ UUID with the recorded owner of the other entity; an
     * unowned entity is never owned.
     */
    private static boolean ownsEntity(Entity possibleOwner, Entity possibleOwned) {
        UUID ownedOwner = getOwnerUuid(possibleOwned);
        return ownedOwner != null && possibleOwner.m_20148_().equals(ownedOwner);
    }

    @Nullable
    private static UUID getOwnerUuid(Entity entity) {
        // Untamed animals and every other entity type give null here, even if they track an owner
        // elsewhere.
        if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) {
            return tamable.m_21805_();
        }
        return null;
    }

    /**
     * Prefers m_7639_; only when that is null does it take m_7640_ and pass it through the Entity
     * overload, which swaps a projectile for its owner.
     */
    @Nullable
    public static Entity resolveTrueAttacker(@Nullable DamageSource source) {
        if (source == null) {
            return null;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            return attacker;
        }
        return resolveTrueAttacker(source.m_7640_());
    }

    /**
     * Unwraps exactly one level: a projectile with an m_19749_ owner becomes that owner, and
     * anything else, null included, is returned as is.
     */
    @Nullable
    public static Entity resolveTrueAttacker(@Nullable Entity entity) {
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return projectile.m_19749_();
        }
        return entity;
    }

    /**
     * A null source still passes, because isFriendlyFire returns false for a null attacker; a
     * target that fails m_6084_ is rejected before any faction checks.
     */
    public static boolean canTarget(@Nullable LivingEntity source, @Nullable LivingEntity target) {
        return target != null && target.m_6084_() && target != source && !isFriendlyFire(source, target);
    }

    /**
     * Matches either of two beam markers; these are separate from the MALTRUANT_* projectile
     * markers checked below.
     */
    public static boolean isChronosapienProjectile(@Nullable Entity projectile) {
        return projectile != null
                && (projectile.m_19880_().contains("chronosapien_beam") || projectile.m_19880_().contains("maltruant_beam"));
    }

    public static boolean isExoSkullProjectile(@Nullable Entity projectile) {
        return projectile != null && projectile.m_19880_().contains("exo_skull_beam");
    }

    public static boolean isMaltruantHandShotProjectile(@Nullable Entity projectile) {
        return projectile != null && projectile.m_19880_().contains(MALTRUANT_HAND_SHOT_PROJECTILE_TAG);
    }

    public static boolean isMaltruantDoubleBeamProjectile(@Nullable Entity projectile) {
        return projectile != null && projectile.m_19880_().contains(MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
    }

    /**
     * Acts only on players in a ServerLevel, and changes nothing while Clockwork_Activate is
     * present. Otherwise AlienEvo.MasterControl is swapped for MCrestore, which
     * checkAndRestoreMasterControl later reverses, and a transformed player's AlienEvo.Timer score
     * is written as 5999 through m_83402_.
     */
    public static void applyDetransform(@Nullable LivingEntity target) {
        if (!(target instanceof Player player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean hasTransformation = player.m_19880_().contains("AlienEvo.Transformation");
        boolean isClockworkActivate = player.m_19880_().contains("Clockwork_Activate");

        if (player.m_19880_().contains("AlienEvo.MasterControl") && !isClockworkActivate) {
            player.m_19880_().remove("AlienEvo.MasterControl");
            player.m_19880_().add("MCrestore");
        }

        if (hasTransformation && !isClockworkActivate) {
            ServerScoreboard scoreboard = serverLevel.m_7654_().m_129896_();
            var objective = scoreboard.m_83477_("AlienEvo.Timer");
            // Without the AlienEvo.Timer objective the marker swap above still happens; only the
            // score write is skipped.
            if (objective != null) {
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(5999);
            }
        }
    }

    /**
     * Walks every player in m_6846_().m_11314_(). A player with MCrestore gets
     * AlienEvo.MasterControl back only once AlienEvo.Transformation is gone, so repeated calls put
     * off the restore until the transformation ends; the timer score is then written as 10 when
     * the objective exists.
     */
    public static void checkAndRestoreMasterControl(MinecraftServer server) {
        ServerScoreboard scoreboard = server.m_129896_();
        var timerObjective = scoreboard.m_83477_("AlienEvo.Timer");

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_19880_().contains("MCrestore")) {
                continue;
            }
            if (player.m_19880_().contains("AlienEvo.Transformation")) {
                continue;
            }

            player.m_19880_().add("AlienEvo.MasterControl");
            player.m_19880_().remove("MCrestore");

            if (timerObjective != null) {
                scoreboard.m_83471_(player.m_6302_(), timerObjective).m_83402_(10);
            }
        }
    }

    /**
     * Applies three effects for 60 ticks at amplifiers 3, 2 and 1, which display as levels 4, 3
     * and 2. The flags passed are ambient false, visible true and show-icon true.
     */
    public static void applyChronosapienDebuffs(LivingEntity target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TIME_DEBUFF_DURATION, 3, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, TIME_DEBUFF_DURATION, 2, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, TIME_DEBUFF_DURATION, 1, false, true, true));
    }

    /**
     * Does nothing unless the unwrapped attacker is a TimeBeastEntity, so callers can call it for
     * every hit.
     */
    public static void applyTimeBeastHitEffects(@Nullable Entity attackerLike, LivingEntity target) {
        Entity attacker = resolveTrueAttacker(attackerLike);
        if (!(attacker instanceof TimeBeastEntity timeBeast)) {
            return;
        }

        // Horizontal direction from beast to target; if the two are under 0.01 blocks apart in XZ
        // (squared length below 1.0E-4), the beast's m_20154_ vector is used instead so the push
        // still has a direction.
        Vec3 knockbackDir = target.m_20182_().m_82546_(timeBeast.m_20182_());
        double xRatio = knockbackDir.f_82479_;
        double zRatio = knockbackDir.f_82481_;
        if (xRatio * xRatio + zRatio * zRatio < 1.0E-4D) {
            Vec3 look = timeBeast.m_20154_();
            xRatio = look.f_82479_;
            zRatio = look.f_82481_;
        }
        // Passes strength 0.35 with the negated X and Z ratios, then sets f_19864_ right after the
        // velocity change and adds a 20-tick amplifier-0 effect.
        target.m_147240_(TIME_BEAST_HIT_KNOCKBACK, -xRatio, -zRatio);
        target.f_19864_ = true;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, TIME_BEAST_WEAKNESS_DURATION, 0, false, true, true));
    }

    /**
     * Same as the five-argument form with no attacker hint, so the owner is worked out from
     * impactSource alone.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, @Nullable Entity impactSource) {
        playChronosapienImpact(level, impactPos, explosive, impactSource, null);
    }

    /**
     * The throttle runs first, so a suppressed impact skips all tint work. If the source, or the
     * hint (or the source's owner when there is no hint), is linked to a Maltruant or Time Beast,
     * the colour is forced to pure red (1, 0, 0) and player colours are ignored; otherwise the
     * tint chain decides.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive,
                                    @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }
        if (isMaltruantOrTimeBeastSource(impactSource) || isMaltruantOrTimeBeastSource(attackerHint != null ? attackerHint : resolveTrueAttacker(impactSource))) {
            boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
            playChronosapienImpact(level, impactPos, explosive, 1.0F, 0.0F, 0.0F, renderSpherePulse);
            return;
        }
        ImpactTint tint = resolveChronosapienImpactTint(impactSource, attackerHint);
        boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
        playChronosapienImpact(level, impactPos, explosive, tint.red(), tint.green(), tint.blue(), renderSpherePulse);
    }

    /**
     * Matches the classes or the lowercase "maltruant" and "time_beast" markers; the capitalised
     * MALTRUANT_ENTITY_TAG does not match here. A projectile recurses into its owner, so an owner
     * chain is followed until a non-projectile or an ownerless projectile is reached.
     */
    private static boolean isMaltruantOrTimeBeastSource(@Nullable Entity entity) {
        if (entity == null) return false;
        if (entity instanceof MaltruantEntity || entity instanceof TimeBeastEntity) return true;
        if (entity.m_19880_().contains("maltruant") || entity.m_19880_().contains("time_beast")) return true;
        if (entity instanceof Projectile proj && proj.m_19749_() != null) {
            Entity owner = proj.m_19749_();
            return isMaltruantOrTimeBeastSource(owner);
        }
        return false;
    }

    /**
     * The caller supplies the colour, but the throttle and the sphere decision still come from the
     * source and the hint.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue,
                                    @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }
        boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, renderSpherePulse);
    }

    /**
     * Both colour and sphere flag come from the caller; only the throttle still uses the entities.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue,
                                    boolean renderSpherePulse, @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, renderSpherePulse);
    }

    /**
     * Takes no source entity, so it is never throttled and always asks for the sphere pulse.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue) {
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, true);
    }

    /**
     * Builds one packet and sends it to each player in level.m_6907_() whose squared distance to
     * the impact is at most 4096, that is within 64 blocks; players in other levels never receive
     * it.
     */
    private static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue, boolean renderSpherePulse) {
        ChronoImpactPulsePacket pulsePacket = new ChronoImpactPulsePacket(impactPos, explosive, red, green, blue, renderSpherePulse);
        double maxDistanceSqr = CHRONOSAPIEN_IMPACT_SYNC_RADIUS * CHRONOSAPIEN_IMPACT_SYNC_RADIUS;

        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(pulsePacket, player);
            }
        }
    }

    /**
     * Substring test on the m_19385_ string of the damage source; a null source gives false.
     */
    public static boolean isChronosapienDamage(@Nullable DamageSource source) {
        return source != null && source.m_19385_().contains("chronosapien_beam");
    }

    /**
     * The sphere pulse is drawn only for Maltruant-linked impacts: either the source itself
     * qualifies, or the owner does, found from the hint if one is given and otherwise from the
     * source.
     */
    private static boolean shouldRenderChronosapienImpactSphere(@Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (isMaltruantImpactSource(impactSource)) {
            return true;
        }

        Entity owner = attackerHint != null
                ? resolveTrueAttacker(attackerHint)
                : resolveTrueAttacker(impactSource);
        return isMaltruantImpactSource(owner);
    }

    /**
     * The class, the capitalised "Maltruant" marker, the generic beam marker and the three
     * projectile markers all count; the check is case-sensitive.
     */
    private static boolean isMaltruantImpactSource(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof MaltruantEntity || entity.m_19880_().contains("Maltruant")) {
            return true;
        }

        return entity.m_19880_().contains("maltruant_beam")
                || entity.m_19880_().contains(MALTRUANT_HAND_SHOT_PROJECTILE_TAG)
                || entity.m_19880_().contains(MALTRUANT_SHOT_BEAM_PROJECTILE_TAG)
                || entity.m_19880_().contains(MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
    }

    /**
     * The first match wins, in this order: freeze markers, Time Beast or Maltruant links (all
     * red), Palladium glow properties, chrono_r/g/b scores, a player owner's ChronoGlowColor data,
     * text markers, then the green default. Each source-side step is skipped when the source is
     * the owner, which avoids looking up the same entity twice.
     */
    private static ImpactTint resolveChronosapienImpactTint(@Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (isChronosapienFreezeImpact(impactSource) || isChronosapienFreezeImpact(attackerHint)) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        // The owner comes from the hint when one is given, otherwise from the source; either way a
        // projectile is unwrapped one level.
        Entity owner = attackerHint != null ? resolveTrueAttacker(attackerHint) : resolveTrueAttacker(impactSource);
        
        if (owner instanceof TimeBeastEntity || impactSource instanceof TimeBeastEntity) {
            return CHRONOSAPIEN_IMPACT_RED;
        }
        if ((owner != null && owner.m_19880_().contains("time_beast"))
                || (impactSource != null && impactSource.m_19880_().contains("time_beast"))) {
            return CHRONOSAPIEN_IMPACT_RED;
        }
        if (isMaltruantImpactSource(impactSource) || isMaltruantImpactSource(owner)) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        ImpactTint ownerGlowTint = resolveChronosapienGlowTint(owner);
        if (ownerGlowTint != null) {
            return ownerGlowTint;
        }
        // The source is checked here only when it differs from the owner, for example a projectile
        // whose shooter had no glow colour of its own.
        if (impactSource != owner) {
            ImpactTint sourceGlowTint = resolveChronosapienGlowTint(impactSource);
            if (sourceGlowTint != null) {
                return sourceGlowTint;
            }
        }

        ImpactTint ownerSetGrayTint = resolveChronosapienSetGrayTint(owner);
        if (ownerSetGrayTint != null) {
            return ownerSetGrayTint;
        }
        if (impactSource != owner) {
            ImpactTint sourceSetGrayTint = resolveChronosapienSetGrayTint(impactSource);
            if (sourceSetGrayTint != null) {
                return sourceSetGrayTint;
            }
        }

        // Only the presence of ChronoGlowColorR is tested through m_128441_ before all three
        // channels are read with m_128457_.
        if (owner instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            if (data.m_128441_("ChronoGlowColorR")) {
                float r = data.m_128457_("ChronoGlowColorR");
                float g = data.m_128457_("ChronoGlowColorG");
                float b = data.m_128457_("ChronoGlowColorB");
                return new ImpactTint(r, g, b);
            }
        }

        ImpactTint ownerFallbackTint = resolveChronosapienImpactTintFromEntityText(owner);
        if (ownerFallbackTint != null) {
            return ownerFallbackTint;
        }
        if (impactSource != owner) {
            ImpactTint sourceFallbackTint = resolveChronosapienImpactTintFromEntityText(impactSource);
            if (sourceFallbackTint != null) {
                return sourceFallbackTint;
            }
        }
        return CHRONOSAPIEN_IMPACT_GREEN;
    }

    /**
     * Searches the string form of the m_19880_ collection first, then the m_20078_ string; null
     * when the entity is null or neither text matches.
     */
    @Nullable
    private static ImpactTint resolveChronosapienImpactTintFromEntityText(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        ImpactTint tagTint = resolveChronosapienImpactTintFromText(entity.m_19880_().toString());
        if (tagTint != null) {
            return tagTint;
        }
        return resolveChronosapienImpactTintFromText(entity.m_20078_());
    }

    /**
     * A freeze marker in either the m_19880_ text or the m_20078_ string forces red ahead of every
     * other rule in the tint chain.
     */
    private static boolean isChronosapienFreezeImpact(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (containsChronosapienFreezeMarker(entity.m_19880_().toString())) {
            return true;
        }
        return containsChronosapienFreezeMarker(entity.m_20078_());
    }

    /**
     * Null or blank text never matches; the test is a lowercase substring search, so a marker
     * inside a longer tag also matches.
     */
    private static boolean containsChronosapienFreezeMarker(@Nullable String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return false;
        }

        String text = rawText.toLowerCase(java.util.Locale.ROOT);
        return containsAny(
                text,
                "chronosapien_beam_freeze_red",
                "time_blast_stop"
        );
    }

    /**
     * Any of these substrings in the lowercased text gives red; for example a tag
     * "my_double_beam_x" contains "double_beam" and matches. The short entries "shot_beam",
     * "double_beam" and "hand_shot" already cover the longer maltruant_* names.
     */
    @Nullable
    private static ImpactTint resolveChronosapienImpactTintFromText(@Nullable String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return null;
        }

        String text = rawText.toLowerCase(java.util.Locale.ROOT);
        if (containsAny(
                text,
                "maltruant_hand_shot_projectile",
                "maltruant_shot_beam_projectile",
                "maltruant_double_beam_projectile",
                "maltruant_beam",
                "red_time_beam",
                "shot_beam",
                "double_beam",
                "hand_shot",
                "#ff0000"
        )) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        return null;
    }

    /**
     * Only players qualify, and all three objectives chrono_r, chrono_g and chrono_b must exist.
     * Each m_83400_ value is divided by 100 and clamped, so scores 50, 120 and -5 give (0.5, 1.0,
     * 0.0).
     */
    @Nullable
    private static ImpactTint resolveChronosapienSetGrayTint(@Nullable Entity entity) {
        if (!(entity instanceof Player player)) {
            return null;
        }

        Scoreboard scoreboard = player.m_36329_();
        Objective redObjective = scoreboard.m_83477_("chrono_r");
        Objective greenObjective = scoreboard.m_83477_("chrono_g");
        Objective blueObjective = scoreboard.m_83477_("chrono_b");
        if (redObjective == null || greenObjective == null || blueObjective == null) {
            return null;
        }

        float red = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), redObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        float green = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), greenObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        float blue = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), blueObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        return new ImpactTint(red, green, blue);
    }

    /**
     * Palladium glow properties take precedence over the scoreboard; returns a new three-element
     * array, or null when neither gives a tint.
     */
    @Nullable
    public static float[] resolveChronosapienGlowColor(@Nullable Entity entity) {
        ImpactTint tint = resolveChronosapienGlowTint(entity);
        if (tint == null) {
            tint = resolveChronosapienSetGrayTint(entity);
        }
        if (tint == null) {
            return null;
        }
        return new float[]{tint.red(), tint.green(), tint.blue()};
    }

    /**
     * Unlike resolveChronosapienGlowColor, this ignores the uniform_glow_color properties and
     * reads only the uniform palette. It also returns null at once for an entity without a
     * property handler, before the scoreboard fallback can be tried.
     */
    @Nullable
    public static float[] resolveChronosapienPaletteGlowColor(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        EntityPropertyHandler handler = EntityPropertyHandler.getHandler(entity).orElse(null);
        if (handler == null) {
            return null;
        }

        ImpactTint tint = resolveChronosapienPaletteTint(handler);
        if (tint == null) {
            tint = resolveChronosapienSetGrayTint(entity);
        }
        if (tint == null) {
            return null;
        }
        return new float[]{tint.red(), tint.green(), tint.blue()};
    }

    /**
     * uniform_glow_color_1 wins over _4. A pure white beam colour paired with a non-white palette
     * colour gives the green default, not the palette colour; with no usable beam colour the
     * palette colour is returned, which may be null.
     */
    @Nullable
    private static ImpactTint resolveChronosapienGlowTint(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        EntityPropertyHandler handler = EntityPropertyHandler.getHandler(entity).orElse(null);
        if (handler == null) {
            return null;
        }

        ImpactTint paletteTint = resolveChronosapienPaletteTint(handler);
        ImpactTint beamTint = resolveTintFromStringProperty(handler, UNIFORM_GLOW_COLOR_1, UNIFORM_GLOW_COLOR_4);
        if (beamTint != null) {
            if (isPureWhiteTint(beamTint) && paletteTint != null && !isPureWhiteTint(paletteTint)) {
                return CHRONOSAPIEN_IMPACT_GREEN;
            }
            return beamTint;
        }

        return paletteTint;
    }

    /**
     * A channel below 0.999 makes the tint non-white; "#ffffff" parses to exactly 1.0 in all three
     * channels.
     */
    private static boolean isPureWhiteTint(ImpactTint tint) {
        return tint.red() >= 0.999F && tint.green() >= 0.999F && tint.blue() >= 0.999F;
    }

    /**
     * A known uniform value, matched without regard to case, limits the search to its own five
     * properties in the order 4, 1, 5, 2, 3. An unknown uniform, or a known one with no usable
     * colour, falls back to scanning all twenty: default, prototype, 10k, then ov.
     */
    @Nullable
    private static ImpactTint resolveChronosapienPaletteTint(EntityPropertyHandler handler) {
        String uniform = getStringProperty(handler, UNIFORM);
        if (uniform != null) {
            ImpactTint uniformTint = switch (uniform.toLowerCase(java.util.Locale.ROOT)) {
                case "default" -> resolveTintFromPropertyNames(handler,
                        "chronosapien_default_glowcolor_1_color_4",
                        "chronosapien_default_glowcolor_1_color_1",
                        "chronosapien_default_glowcolor_1_color_5",
                        "chronosapien_default_glowcolor_1_color_2",
                        "chronosapien_default_glowcolor_1_color_3");
                case "prototype" -> resolveTintFromPropertyNames(handler,
                        "chronosapien_prototype_glowcolor_1_color_4",
                        "chronosapien_prototype_glowcolor_1_color_1",
                        "chronosapien_prototype_glowcolor_1_color_5",
                        "chronosapien_prototype_glowcolor_1_color_2",
                        "chronosapien_prototype_glowcolor_1_color_3");
                case "10k" -> resolveTintFromPropertyNames(handler,
                        "chronosapien_10k_glowcolor_1_color_4",
                        "chronosapien_10k_glowcolor_1_color_1",
                        "chronosapien_10k_glowcolor_1_color_5",
                        "chronosapien_10k_glowcolor_1_color_2",
                        "chronosapien_10k_glowcolor_1_color_3");
                case "ov" -> resolveTintFromPropertyNames(handler,
                        "chronosapien_ov_glowcolor_1_color_4",
                        "chronosapien_ov_glowcolor_1_color_1",
                        "chronosapien_ov_glowcolor_1_color_5",
                        "chronosapien_ov_glowcolor_1_color_2",
                        "chronosapien_ov_glowcolor_1_color_3");
                default -> null;
            };
            if (uniformTint != null) {
                return uniformTint;
            }
        }

        return resolveTintFromPropertyNames(handler,
                "chronosapien_default_glowcolor_1_color_4",
                "chronosapien_default_glowcolor_1_color_1",
                "chronosapien_default_glowcolor_1_color_5",
                "chronosapien_default_glowcolor_1_color_2",
                "chronosapien_default_glowcolor_1_color_3",
                "chronosapien_prototype_glowcolor_1_color_4",
                "chronosapien_prototype_glowcolor_1_color_1",
                "chronosapien_prototype_glowcolor_1_color_5",
                "chronosapien_prototype_glowcolor_1_color_2",
                "chronosapien_prototype_glowcolor_1_color_3",
                "chronosapien_10k_glowcolor_1_color_4",
                "chronosapien_10k_glowcolor_1_color_1",
                "chronosapien_10k_glowcolor_1_color_5",
                "chronosapien_10k_glowcolor_1_color_2",
                "chronosapien_10k_glowcolor_1_color_3",
                "chronosapien_ov_glowcolor_1_color_4",
                "chronosapien_ov_glowcolor_1_color_1",
                "chronosapien_ov_glowcolor_1_color_5",
                "chronosapien_ov_glowcolor_1_color_2",
                "chronosapien_ov_glowcolor_1_color_3");
    }

    /**
     * Builds a StringProperty for each name only to carry its key; the first name whose value
     * parses as hex wins.
     */
    @Nullable
    private static ImpactTint resolveTintFromPropertyNames(EntityPropertyHandler handler, String... propertyNames) {
        for (String propertyName : propertyNames) {
            ImpactTint tint = parseHexImpactTint(getStringProperty(handler, new StringProperty(propertyName)));
            if (tint != null) {
                return tint;
            }
        }
        return null;
    }

    /**
     * Tries the properties in argument order and returns the first one whose value parses as a
     * six-digit hex colour.
     */
    @Nullable
    private static ImpactTint resolveTintFromStringProperty(EntityPropertyHandler handler, StringProperty... properties) {
        for (StringProperty property : properties) {
            String value = getStringProperty(handler, property);
            ImpactTint tint = parseHexImpactTint(value);
            if (tint != null) {
                return tint;
            }
        }
        return null;
    }

    /**
     * Reads a value only if the key is registered on the handler as a StringProperty; a missing
     * key, a property of another type, or a null or blank value all give null.
     */
    @Nullable
    private static String getStringProperty(EntityPropertyHandler handler, StringProperty property) {
        PalladiumProperty<?> existing = handler.getPropertyByName(property.getKey());
        if (existing instanceof StringProperty stringProperty) {
            String value = handler.get(stringProperty);
            return value == null || value.isBlank() ? null : value;
        }
        return null;
    }

    /**
     * After trimming and dropping one leading "#", the text must be exactly six characters, so
     * "default" and three- or eight-digit forms give null. Example: "#FF8000" gives red 1.0, green
     * 128/255 ≈ 0.502 and blue 0.0.
     */
    @Nullable
    private static ImpactTint parseHexImpactTint(@Nullable String rawHex) {
        if (rawHex == null) {
            return null;
        }

        String hex = rawHex.trim();
        if (hex.isEmpty() || "default".equalsIgnoreCase(hex)) {
            return null;
        }
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6) {
            return null;
        }

        // A six-character string can still hold non-hex characters; those make parseInt throw, and
        // the result is null.
        try {
            int rgb = Integer.parseInt(hex, 16);
            float red = ((rgb >> 16) & 0xFF) / 255.0F;
            float green = ((rgb >> 8) & 0xFF) / 255.0F;
            float blue = (rgb & 0xFF) / 255.0F;
            return new ImpactTint(red, green, blue);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    // Suppresses repeated impact effects from the same source on the same block within a short window.
    private static boolean shouldThrottleChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive,
                                                            @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        // Pruning runs before every lookup, so the map keeps only keys whose window ended no more
        // than 40 ticks before this level's game time.
        long gameTime = level.m_46467_();
        pruneChronosapienImpactCooldowns(gameTime);

        // Keying on the owner rather than the projectile makes several projectiles from one
        // shooter hitting one block share a cooldown; with no source at all the impact is never
        // throttled.
        Entity owner = attackerHint != null ? resolveTrueAttacker(attackerHint) : resolveTrueAttacker(impactSource);
        Entity cooldownSource = owner != null ? owner : impactSource;
        if (cooldownSource == null) {
            return false;
        }

        // Impacts are grouped by the containing block, and the explosive flag is part of the key,
        // so one explosive and one plain impact can both fire on the same block in the same tick.
        BlockPos impactBlock = BlockPos.m_274446_(impactPos);
        ImpactCooldownKey key = new ImpactCooldownKey(
                level.m_46472_().m_135782_(),
                cooldownSource.m_20148_(),
                impactBlock.m_123341_(),
                impactBlock.m_123342_(),
                impactBlock.m_123343_(),
                explosive
        );

        // Example: an impact fired at tick 100 stores 105; requests at ticks 101 to 104 are
        // throttled, and at tick 105 it fires again and stores 110.
        Long nextAllowedTick = CHRONOSAPIEN_IMPACT_COOLDOWNS.get(key);
        if (nextAllowedTick != null && gameTime < nextAllowedTick) {
            return true;
        }

        CHRONOSAPIEN_IMPACT_COOLDOWNS.put(key, gameTime + CHRONOSAPIEN_IMPACT_COOLDOWN_TICKS);
        return false;
    }

    private static void pruneChronosapienImpactCooldowns(long gameTime) {
        Iterator<Map.Entry<ImpactCooldownKey, Long>> iterator = CHRONOSAPIEN_IMPACT_COOLDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ImpactCooldownKey, Long> entry = iterator.next();
            // Example: an entry storing 105 is removed once game time exceeds 145.
            if (entry.getValue() + CHRONOSAPIEN_IMPACT_COOLDOWN_GRACE_TICKS < gameTime) {
                iterator.remove();
            }
        }
    }

    /**
     * Chance 1.0 means every block that is not preserved becomes a candidate, and no random roll
     * is made for it.
     */
    public static void replaceBlocksWithAsh(ServerLevel level, BlockPos center, int radius) {
        replaceBlocksWithAsh(level, center, radius, 1.0F);
    }

    /**
     * No block is set directly here. Each chosen position gets a GrayscaleBlockPacket for players
     * within 96 blocks and a GrayBlockServerManager.scheduleRemove call. The scan covers (2r+1)^3
     * positions, for example 343 for radius 3, and a negative radius scans nothing.
     */
    public static void replaceBlocksWithAsh(ServerLevel level, BlockPos center, int radius, float replaceChance) {
        int replacedCount = 0;
        float clampedChance = Mth.m_14036_(replaceChance, 0.0F, 1.0F);
        List<AshReplaceCandidate> candidates = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos targetPos = center.m_7918_(dx, dy, dz);
                    BlockState targetState = level.m_8055_(targetPos);

                    if (shouldPreserveAshTarget(level, targetState, targetPos, BlockRegistry.ASH_BLOCK.get())) {
                        continue;
                    }
                    // The roll happens after the preserve check, so only blocks that could be
                    // replaced use up a random number; a position is skipped when its random float
                    // is above the chance.
                    if (clampedChance < 1.0F && level.f_46441_.m_188501_() > clampedChance) {
                        continue;
                    }

                    // Manhattan distance from the center, for example 6 for a corner at radius 2;
                    // it orders the wave and adds to each start delay.
                    int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    candidates.add(new AshReplaceCandidate(targetPos.m_7949_(), targetState, distance));
                }
            }
        }

        // List.sort is stable, so blocks at equal distance keep their scan order: x, then y, then
        // z ascending.
        candidates.sort((left, right) -> Integer.compare(left.distance(), right.distance()));
        int sequenceIndex = 0;
        for (AshReplaceCandidate candidate : candidates) {
            // Delay grows with both list position and distance, plus a random 0 or 1. For example,
            // index 3 at distance 2 gives 6 + 4 = 10 before the random term.
            int startDelay = sequenceIndex * 2
                    + candidate.distance() * 2
                    + level.f_46441_.m_188503_(2);
            int fadeTicks = 20 + level.f_46441_.m_188503_(21);
            ChronoNetwork.sendToNearbyPlayers(
                    new GrayscaleBlockPacket(candidate.pos(), candidate.state(), fadeTicks, startDelay),
                    level,
                    candidate.pos(),
                    96.0D
            );
            // Removal is scheduled at startDelay + fadeTicks, for example 10 + 30 = 40, so it
            // lines up with the end of the fade sent in the packet.
            GrayBlockServerManager.scheduleRemove(level, candidate.pos(), startDelay + fadeTicks);
            replacedCount++;
            sequenceIndex++;
        }

        // One sound plays for the whole batch. Volume is 0.55 plus 0.04 per block, capped at 1.1
        // from 14 blocks (0.55 + 0.56 = 1.11); pitch is 0.9 plus 0.12 times a random float.
        if (replacedCount > 0) {
            level.m_5594_(
                    null,
                    center,
                    SoundEvents.f_12334_,
                    SoundSource.HOSTILE,
                    Math.min(1.1F, 0.55F + replacedCount * 0.04F),
                    0.9F + level.f_46441_.m_188501_() * 0.12F
            );
        }
    }

    /**
     * Keeps the state read during the scan so the packet carries the block as it was before
     * fading.
     */
    private record AshReplaceCandidate(BlockPos pos, BlockState state, int distance) {
    }

    /**
     * Returns true for blocks that must stay: m_60795_ states, ash itself, an m_60800_ value that
     * is negative or at least 5.0, either of two block tags, m_7325_ of 1200 or more, or a
     * registry path with a listed substring (for example "diamond_ore" contains "diamond"). A
     * block missing from the Forge registry is not preserved.
     */
    private static boolean shouldPreserveAshTarget(Level level, BlockState state, BlockPos pos, Block ashBlock) {
        if (state.m_60795_()) return true;
        if (state.m_60713_(ashBlock)) return true;
        float destroySpeed = state.m_60800_(level, pos);
        if (destroySpeed < 0.0F) return true;
        if (destroySpeed >= 5.0F) return true;
        if (state.m_204336_(BlockTags.f_13070_)) return true;
        if (state.m_204336_(BlockTags.f_13069_)) return true;
        if (state.m_60734_().m_7325_() >= 1200.0F) return true;

        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockKey == null) return false;
        String blockPath = blockKey.m_135815_().toLowerCase(java.util.Locale.ROOT);
        return containsAny(
                blockPath,
                "diamond", "netherite", "ancient_debris", "obsidian", "bedrock",
                "reinforced", "barrier", "respawn_anchor", "end_portal",
                "end_gateway", "portal_frame", "command_block", "structure_block",
                "jigsaw", "timeless", "temporal", "time_bomb",
                "maltruant_key", "maltruant_gear", "maltruant_hex", "maltruant_part"
        );
    }

    /**
     * Plain case-sensitive substring search; every caller lowercases its text first.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The record does not clamp its channels, so values from persistent data reach the packet as
     * stored.
     */
    private record ImpactTint(float red, float green, float blue) {
    }

    /**
     * Record equality over all six fields makes this the cooldown key; attackerId holds the
     * owner's UUID when an owner is known, otherwise the source's.
     */
    private record ImpactCooldownKey(ResourceLocation dimension, UUID attackerId, int x, int y, int z, boolean explosive) {
    }
}
