/*
 * Handles a server command that acts as a rollback-beam impact: it collects entities in a small
 * box around the command source's position and tries three effects on each, in order. First, an
 * entity matched as an undead variant is replaced by a freshly spawned counterpart that copies its
 * state and carries a temporary marker tag; the original is discarded only after the spawn
 * succeeds. Failing that, BlockBornEntityTracker may restore source blocks. Failing that, a living
 * entity gets a small heal, limited by a per-entity cooldown kept in one static map that every
 * level shares and that is pruned at the start of each hit.
 */
package chrono.command;

import chrono.entity.util.ChronoScheduler;
import chrono.time.BlockBornEntityTracker;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class RollbackBeamEntityCommand {
    /**
     * Keyed by the entity's m_20148_ UUID and holding the value of `now` at its last heal; written
     * only by applyThrottledHeal and pruned by cleanupHealThrottle.
     */
    private static final Map<UUID, Long> LAST_HEAL_TICK_BY_ENTITY = new ConcurrentHashMap<>();
    private static final int HEAL_COOLDOWN_TICKS = 20; // 1 second
    private static final float HEAL_AMOUNT = 2.0f;
    /**
     * Half the edge of the search box, so the box is 2.0 blocks long on each axis.
     */
    private static final double TARGET_RADIUS = 1.0;
    /**
     * Added to every replacement by applyRestoredEntityDefaults and removed again by the task that
     * scheduleRestoredEntityBabyBlockClear schedules.
     */
    private static final String ROLLBACK_RESTORED_ENTITY_TAG = "ChronoRollbackRestoredEntity";

    /**
     * Delay before that tag is removed: 200 ticks, or ten seconds at the same 20-per-second rate
     * HEAL_COOLDOWN_TICKS uses.
     */
    private static final int ROLLBACK_RESTORED_BABY_BLOCK_TICKS = 200;

    /**
     * Compared against a random double in [0, 1); a draw below it picks a registry profession, and
     * any other draw gives f_35585_.
     */
    private static final double PROFESSION_RESTORE_CHANCE = 0.5D;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers the argument-free literal path "chrono rollbackBeamEntityHit". The level and
        // position come from the command's own source, so where it is executed sets the hit point,
        // and it reports 1 however many entities were affected.
        dispatcher.register(Commands.m_82127_("chrono")
                .then(Commands.m_82127_("rollbackBeamEntityHit")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            ServerLevel level = source.m_81372_();
                            Vec3 hitPos = source.m_81371_();
                            handleHit(level, hitPos);
                            return 1;
                        })));
    }

    private static void handleHit(ServerLevel level, Vec3 hitPos) {
        // `now` is read once, so the prune and every cooldown check in this hit compare against
        // the same value.
        long now = level.m_46467_();
        cleanupHealThrottle(now);

        // For a hit at (10.5, 64.0, -3.2) the box spans (9.5, 63.0, -4.2) to (11.5, 65.0, -2.2).
        AABB area = new AABB(
                hitPos.f_82479_ - TARGET_RADIUS, hitPos.f_82480_ - TARGET_RADIUS, hitPos.f_82481_ - TARGET_RADIUS,
                hitPos.f_82479_ + TARGET_RADIUS, hitPos.f_82480_ + TARGET_RADIUS, hitPos.f_82481_ + TARGET_RADIUS
        );

        // With null as the excluded entity, isRollbackTarget is the only filter; the loop then
        // walks the returned list.
        List<Entity> targets = level.m_6249_((Entity) null, area, RollbackBeamEntityCommand::isRollbackTarget);
        for (Entity target : targets) {
            // The effects are exclusive: a successful replacement ends handling, so a converted
            // mob is neither passed to BlockBornEntityTracker nor healed. A failed replacement
            // leaves the original in place and falls through.
            if (restoreRollbackEntity(level, target)) {
                continue;
            }
            if (BlockBornEntityTracker.restoreSourceBlocksIfPresent(level, target)) {
                continue;
            }

            if (!(target instanceof LivingEntity living)) {
                continue;
            }

            applyThrottledHeal(level, living, now);
        }
    }

    /**
     * Rejects players, item entities and experience orbs, anything for which m_213877_ is true,
     * and any entity whose m_19880_ set holds either of the two named tags.
     */
    private static boolean isRollbackTarget(Entity entity) {
        return entity != null
                && !entity.m_213877_()
                && !(entity instanceof Player)
                && !(entity instanceof ItemEntity)
                && !(entity instanceof ExperienceOrb)
                && !entity.m_19880_().contains("Clockwork_Activate")
                && !entity.m_19880_().contains("Clockwork_Technobubble");
    }

    private static void applyThrottledHeal(ServerLevel level, LivingEntity entity, long now) {
        // Returning here before the cooldown lookup means a skipped entity neither uses up nor
        // refreshes its cooldown.
        if (!entity.m_6084_() || entity.m_21223_() >= entity.m_21233_()) {
            return;
        }

        Long lastHealTick = LAST_HEAL_TICK_BY_ENTITY.get(entity.m_20148_());
        // The cooldown counts from the recorded tick: healed at 100, a hit at 115 gives 15 < 20
        // and is ignored, while a hit at 120 gives 20 and heals again. An entity with no entry
        // heals at once.
        if (lastHealTick != null && now - lastHealTick < HEAL_COOLDOWN_TICKS) {
            return;
        }

        entity.m_5634_(HEAL_AMOUNT);
        LAST_HEAL_TICK_BY_ENTITY.put(entity.m_20148_(), now);

        level.m_8767_(
                ParticleTypes.f_123809_,
                entity.m_20185_(),
                entity.m_20186_() + 0.5,
                entity.m_20189_(),
                4,
                0.18,
                0.18,
                0.18,
                0.01
        );
    }

    /**
     * Returns true only when the target was actually swapped out; every false return leaves the
     * target untouched, so handleHit can try the other effects.
     */
    private static boolean restoreRollbackEntity(ServerLevel level, Entity target) {
        if (!(target instanceof LivingEntity)) {
            return false;
        }

        EntityType<? extends Entity> restoredType = chooseRollbackRestoredType(target);
        if (restoredType == null) {
            return false;
        }

        // The villager case needs VillagerData, so it takes its own path instead of the generic
        // create-copy-spawn steps below.
        if (restoredType == EntityType.f_20492_) {
            return restoreVillagerLikeUndead(level, target);
        }

        Entity restored = restoredType.m_20615_(level);
        if (restored == null) {
            return false;
        }

        copyRollbackState(target, restored);
        // Defaults come after copying, so they override any copied values they share.
        applyRestoredEntityDefaults(restored);

        // The level must accept the replacement before the original is discarded; if m_7967_
        // returns false, the original stays and nothing is lost.
        if (!level.m_7967_(restored)) {
            return false;
        }

        scheduleRestoredEntityBabyBlockClear(level, restored);

        target.m_146870_();
        level.m_8767_(
                ParticleTypes.f_123759_,
                restored.m_20185_(),
                restored.m_20186_() + 0.5,
                restored.m_20189_(),
                8,
                0.25,
                0.35,
                0.25,
                0.02
        );
        return true;
    }

    /**
     * Copies in layers: base Entity values for every pair, then LivingEntity, naming, Mob and
     * AbstractHorse values only when both sides have that class, so a cross-class replacement gets
     * only the layers they share.
     */
    private static void copyRollbackState(Entity source, Entity restored) {
        restored.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
        restored.m_20256_(source.m_20184_());

        if (source instanceof LivingEntity sourceLiving && restored instanceof LivingEntity restoredLiving) {
            restoredLiving.m_5616_(sourceLiving.m_6080_());
            restoredLiving.m_5618_(source.m_146908_());
        }

        // Naming is copied only when m_8077_ holds for the source; otherwise the replacement keeps
        // its own defaults.
        if (source.m_8077_()) {
            restored.m_6593_(source.m_7770_());
            restored.m_20340_(source.m_20151_());
        }

        if (source instanceof Mob sourceMob && restored instanceof Mob restoredMob) {
            restoredMob.m_21557_(sourceMob.m_21525_());
            // m_21530_ takes no argument, so it runs only when the source's m_21532_ is true; a
            // false source value leaves the replacement's default.
            if (sourceMob.m_21532_()) {
                restoredMob.m_21530_();
            }
        }

        if (source instanceof AbstractHorse sourceHorse && restored instanceof AbstractHorse restoredHorse) {
            restoredHorse.m_30651_(sourceHorse.m_30614_());
            restoredHorse.m_30586_(sourceHorse.m_21805_());
            restoredHorse.m_30649_(sourceHorse.m_30624_());
        }
    }

    /**
     * Every replacement gets the tag. AgeableMob gets m_6863_(false) and m_146762_(0); Piglin,
     * which does not extend AgeableMob, gets only m_6863_(false); other types get just the tag.
     */
    private static void applyRestoredEntityDefaults(Entity restored) {
        restored.m_20049_(ROLLBACK_RESTORED_ENTITY_TAG);
        if (restored instanceof AgeableMob ageable) {
            ageable.m_6863_(false);
            ageable.m_146762_(0);
        } else if (restored instanceof Piglin piglin) {
            piglin.m_6863_(false);
        }
    }

    /**
     * Captures the UUID rather than the entity and looks it up again when the task runs. If the
     * replacement has left the level or been removed by then, the task does nothing.
     */
    private static void scheduleRestoredEntityBabyBlockClear(ServerLevel level, Entity restored) {
        UUID restoredId = restored.m_20148_();
        ChronoScheduler.runLater(level, ROLLBACK_RESTORED_BABY_BLOCK_TICKS, () -> {
            Entity current = level.m_8791_(restoredId);
            if (current == null || current.m_213877_()) {
                return;
            }
            current.m_20137_(ROLLBACK_RESTORED_ENTITY_TAG);
        });
    }

    private static boolean restoreVillagerLikeUndead(ServerLevel level, Entity target) {
        // The check is repeated here, so this method converts only a matching living target
        // whoever calls it.
        if (!(target instanceof LivingEntity) || !isVillagerLikeUndead(target)) {
            return false;
        }

        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) {
            return false;
        }

        copyRollbackState(target, villager);

        BlockPos pos = BlockPos.m_274446_(target.m_20182_());
        // The VillagerType comes from what the level reports at the target's block position, so
        // the same kind of undead can yield different villager types in different places.
        VillagerType type = VillagerType.m_204073_(level.m_204166_(pos));
        VillagerProfession profession = chooseRollbackProfession(level);

        villager.m_34375_(new VillagerData(type, profession, 1));
        // Gets 0 when the profession is f_35585_ and 1 for any profession drawn from the registry.
        villager.m_35546_(profession == VillagerProfession.f_35585_ ? 0 : 1);
        applyRestoredEntityDefaults(villager);

        // The same spawn-before-discard order as restoreRollbackEntity keeps the original when the
        // level rejects the villager.
        if (!level.m_7967_(villager)) {
            return false;
        }

        scheduleRestoredEntityBabyBlockClear(level, villager);

        target.m_146870_();
        level.m_8767_(
                ParticleTypes.f_123748_,
                villager.m_20185_(),
                villager.m_20186_() + 0.8,
                villager.m_20189_(),
                8,
                0.25,
                0.35,
                0.25,
                0.02
        );
        return true;
    }

    /**
     * Draws in two stages: a random value at or above 0.5 returns f_35585_ at once, and otherwise
     * the result is picked uniformly from the registry minus null, f_35585_ and f_35596_. With 15
     * registry entries including those two, each remaining profession has probability 0.5 × 1/13.
     */
    private static VillagerProfession chooseRollbackProfession(ServerLevel level) {
        if (level.m_213780_().m_188500_() >= PROFESSION_RESTORE_CHANCE) {
            return VillagerProfession.f_35585_;
        }

        List<VillagerProfession> professions = new ArrayList<>();
        for (VillagerProfession profession : ForgeRegistries.VILLAGER_PROFESSIONS.getValues()) {
            if (profession == null
                    || profession == VillagerProfession.f_35585_
                    || profession == VillagerProfession.f_35596_) {
                continue;
            }
            professions.add(profession);
        }

        // Keeps m_188503_ from receiving a zero bound when no profession survives the filter.
        if (professions.isEmpty()) {
            return VillagerProfession.f_35585_;
        }

        return professions.get(level.m_213780_().m_188503_(professions.size()));
    }

    /**
     * Tests run in a fixed order and the first match wins, so a tag containing both "stray" and
     * "zombie_horse" maps to the horse branch. isVillagerLikeUndead comes last because it accepts
     * the widest set; null means no replacement applies.
     */
    private static EntityType<? extends Entity> chooseRollbackRestoredType(Entity entity) {
        if (isZombieHorseLike(entity) || isSkeletonHorseLike(entity)) {
            return findRestoredTypeInSameNamespace(entity, EntityType.f_20457_, "horse");
        }

        if (isZombifiedPiglinLike(entity)) {
            return findRestoredTypeInSameNamespace(entity, EntityType.f_20511_, "piglin", "pigman");
        }

        if (isZoglinLike(entity)) {
            return findRestoredTypeInSameNamespace(entity, EntityType.f_20456_, "hoglin");
        }

        if (isStrayLike(entity)) {
            return findRestoredTypeInSameNamespace(entity, EntityType.f_20494_, "wandering_trader", "trader");
        }

        if (isVillagerLikeUndead(entity)) {
            return EntityType.f_20492_;
        }

        return null;
    }

    /**
     * Never returns null. Types in the "minecraft" namespace get the fallback directly. Otherwise
     * it tries the stripped path, then each healthyPaths entry, all in the entity's own namespace,
     * and returns the first registered one. For "examplemod:zombie_horse" it checks
     * "examplemod:horse" twice and then returns the fallback.
     */
    private static EntityType<? extends Entity> findRestoredTypeInSameNamespace(
            Entity entity,
            EntityType<? extends Entity> fallback,
            String... healthyPaths
    ) {
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        String namespace = id.m_135827_();
        if ("minecraft".equals(namespace)) {
            return fallback;
        }

        List<String> candidates = new ArrayList<>();
        candidates.add(stripUndeadTokens(id.m_135815_()));
        for (String healthyPath : healthyPaths) {
            candidates.add(healthyPath);
        }

        for (String candidate : candidates) {
            ResourceLocation candidateId = new ResourceLocation(namespace, candidate);
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(candidateId)) {
                continue;
            }
            EntityType<?> restored = ForgeRegistries.ENTITY_TYPES.getValue(candidateId);
            if (restored != null) {
                return (EntityType<? extends Entity>) restored;
            }
        }

        return fallback;
    }

    /**
     * Every replacement applies anywhere in the string, and the prefixes are removed before the
     * two renames. For example, "frozen_stray" becomes "stray" and then "wandering_trader", while
     * "zombified_piglin" becomes "piglin".
     */
    private static String stripUndeadTokens(String path) {
        return path
                .replace("zombified_", "")
                .replace("zombie_", "")
                .replace("skeleton_", "")
                .replace("undead_", "")
                .replace("frozen_", "")
                .replace("ice_", "")
                .replace("snow_", "")
                .replace("zoglin", "hoglin")
                .replace("stray", "wandering_trader");
    }

    /**
     * Each ...Like check accepts its exact built-in type or any token found as a substring of the
     * lowercased namespace, path or any tag. A namespace that contains a token therefore matches
     * every entity in it.
     */
    private static boolean isZombieHorseLike(Entity entity) {
        if (entity.m_6095_() == EntityType.f_20502_) {
            return true;
        }

        EntityName name = getEntityName(entity);
        return hasAnyToken(name, "zombie_horse", "zombiehorse", "undead_horse", "undeadhorse");
    }

    private static boolean isSkeletonHorseLike(Entity entity) {
        if (entity.m_6095_() == EntityType.f_20525_) {
            return true;
        }

        EntityName name = getEntityName(entity);
        return hasAnyToken(name, "skeleton_horse", "skeletonhorse");
    }

    private static boolean isZombifiedPiglinLike(Entity entity) {
        if (entity.m_6095_() == EntityType.f_20531_) {
            return true;
        }

        EntityName name = getEntityName(entity);
        return hasAnyToken(name, "zombified_piglin", "zombie_piglin", "zombiepigman", "zombie_pigman", "zombie_pig", "undead_piglin");
    }

    private static boolean isZoglinLike(Entity entity) {
        if (entity.m_6095_() == EntityType.f_20500_) {
            return true;
        }

        EntityName name = getEntityName(entity);
        return hasAnyToken(name, "zoglin", "zombie_hoglin", "zombified_hoglin", "undead_hoglin");
    }

    private static boolean isStrayLike(Entity entity) {
        if (entity.m_6095_() == EntityType.f_20481_) {
            return true;
        }

        EntityName name = getEntityName(entity);
        return hasAnyToken(name, "stray", "ice_skeleton", "frozen_skeleton", "snow_skeleton");
    }

    /**
     * Checks run in order: four exact types, then the f_13120_ type tag, both before any name
     * test. Next, a path mentioning horse, hoglin, zoglin, piglin or animal is rejected outright,
     * so neither its tags nor its namespace are consulted. Then come path words, then tags, and
     * finally a non-"minecraft" namespace.
     */
    private static boolean isVillagerLikeUndead(Entity entity) {
        EntityType<?> type = entity.m_6095_();
        if (type == EntityType.f_20501_
                || type == EntityType.f_20530_
                || type == EntityType.f_20562_
                || type == EntityType.f_20458_) {
            return true;
        }

        if (type.m_204039_(EntityTypeTags.f_13120_)) {
            return true;
        }

        ResourceLocation id = EntityType.m_20613_(type);
        String namespace = id.m_135827_().toLowerCase(Locale.ROOT);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (path.contains("horse") || path.contains("hoglin") || path.contains("zoglin") || path.contains("piglin") || path.contains("animal")) {
            return false;
        }

        if (path.contains("zombie_villager") || path.contains("villager_zombie")) {
            return true;
        }

        // This check is broad: a path such as "drowned_sailor" is accepted here.
        if ((path.contains("zombie") || path.contains("skeleton") || path.contains("drowned") || path.contains("husk"))) {
            return true;
        }

        for (String tag : entity.m_19880_()) {
            String normalized = tag.toLowerCase(Locale.ROOT);
            if (normalized.contains("villager") && (normalized.contains("zombie") || normalized.contains("undead"))) {
                return true;
            }
            // Matches a tag naming one of the four undead words that names no horse, piglin or
            // hoglin.
            if ((normalized.contains("zombie") || normalized.contains("skeleton") || normalized.contains("drowned") || normalized.contains("husk"))
                    && !normalized.contains("horse") && !normalized.contains("piglin") && !normalized.contains("hoglin")) {
                return true;
            }
        }

        return !"minecraft".equals(namespace) && (namespace.contains("zombie") || namespace.contains("undead") || namespace.contains("skeleton"));
    }

    /**
     * Lowercases the namespace, path and every tag once, so hasAnyToken can use plain contains
     * with lowercase tokens.
     */
    private static EntityName getEntityName(Entity entity) {
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        List<String> tags = new ArrayList<>();
        for (String tag : entity.m_19880_()) {
            tags.add(tag.toLowerCase(Locale.ROOT));
        }

        return new EntityName(
                id.m_135827_().toLowerCase(Locale.ROOT),
                id.m_135815_().toLowerCase(Locale.ROOT),
                tags
        );
    }

    /**
     * Returns on the first hit, checking each token against the namespace, then the path, then
     * every tag; it returns false only when no token occurs anywhere.
     */
    private static boolean hasAnyToken(EntityName name, String... tokens) {
        for (String token : tokens) {
            if (name.namespace.contains(token) || name.path.contains(token)) {
                return true;
            }
            for (String tag : name.tags) {
                if (tag.contains(token)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops entries more than 100 ticks old: at tick 250, an entry from 149 (101 ticks) is removed
     * and one from 150 is kept. Since 100 exceeds HEAL_COOLDOWN_TICKS, a pruned entity could heal
     * again anyway.
     */
    private static void cleanupHealThrottle(long now) {
        LAST_HEAL_TICK_BY_ENTITY.entrySet().removeIf(entry -> now - entry.getValue() > 100L);
    }

    /**
     * Lowercased identity pieces built by getEntityName for substring matching.
     */
    private record EntityName(String namespace, String path, List<String> tags) {
    }
}
