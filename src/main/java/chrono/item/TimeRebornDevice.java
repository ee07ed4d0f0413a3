/*
 * Stores a mob inside an item and releases it near the user. createCapturedItem saves the target,
 * strips position, motion and riding data, and resets health and combat state. It writes the
 * result with the type id onto a new stack named after the target. Using the item on the server
 * rebuilds the entity under a fresh UUID. findSafeSpawnPosition then walks a fixed pattern of
 * spots around the player, each checked by canSpawnAt, and prepareEntityForRespawn places and
 * revives the entity before it joins the level. Failed releases return before the stack is shrunk.
 */
package chrono.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TimeRebornDevice extends ItemRegistry.TooltipItem {
    /**
     * Distances along the player's facing, tried in this order; the last is one block behind the
     * player.
     */
    private static final double[] SPAWN_DISTANCES = {1.5d, 2.5d, 0.5d, -1.0d};
    /**
     * Left and right offset of the side candidates.
     */
    private static final double SIDE_OFFSET = 0.85d;
    /**
     * Highest offset above the player's feet that is tried; the search starts one block below the
     * feet.
     */
    private static final int MAX_VERTICAL_ADJUSTMENT = 3;

    // NBT tag constants for storing captured entity data
    public static final String TAG_ENTITY_DATA = "CapturedEntityData";
    /**
     * Both keys must be present for the item to release anything.
     */
    public static final String TAG_ENTITY_TYPE = "CapturedEntityType";

    public TimeRebornDevice(Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    @Nonnull
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server rebuilds the entity; the client passes.
        if (level instanceof ServerLevel serverLevel) {
            CompoundTag itemTag = stack.m_41783_();
            // An item without captured data does nothing and is kept.
            if (itemTag == null || !itemTag.m_128441_(TAG_ENTITY_DATA) || !itemTag.m_128441_(TAG_ENTITY_TYPE)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            try {
                String entityTypeId = itemTag.m_128461_(TAG_ENTITY_TYPE);
                // An unknown or unparsable type id fails here instead of throwing.
                EntityType<?> entityType = EntityType.m_20632_(entityTypeId).orElse(null);
                if (entityType == null) {
                    return InteractionResultHolder.m_19100_(stack);
                }

                // A copy is edited so the stored data stays as it was, and the id is forced to the
                // stored type so loading builds that type.
                CompoundTag entityTag = itemTag.m_128469_(TAG_ENTITY_DATA).m_6426_();
                // Ensure the entity type is correctly set.
                entityTag.m_128359_("id", entityTypeId);
                // Loading returns null when the data cannot be turned into an entity.
                Entity entity = EntityType.m_20645_(entityTag, serverLevel, loadedEntity -> {
                    // Assign a new UUID to avoid conflicts.
                    loadedEntity.m_20084_(UUID.randomUUID());
                    return loadedEntity;
                });

                if (entity == null) {
                    return InteractionResultHolder.m_19100_(stack);
                }

                // No free spot among the candidates means the release fails and the item is kept.
                Vec3 spawnPos = findSafeSpawnPosition(serverLevel, player, entity);
                if (spawnPos == null) {
                    return InteractionResultHolder.m_19100_(stack);
                }

                prepareEntityForRespawn(entity, spawnPos, player);

                // Keep the mob persistent, clear its target and stop its navigation.
                if (entity instanceof Mob mob) {
                    mob.m_21530_();
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                }

                // The entity joins the level only after it has been placed and revived, so it
                // first appears at the chosen spot.
                serverLevel.m_47205_(entity);

                // Creative players keep the item.
                if (!player.m_7500_()) {
                    stack.m_41774_(1);
                }

                return InteractionResultHolder.m_19092_(stack, false);
            } catch (Exception e) {
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    public static ItemStack createCapturedItem(Entity target) {
        // Calls on the client return the empty stack; capture only happens on the server.
        if (target.m_9236_().f_46443_) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(ItemRegistry.TIME_REBORN_DEVICE.get());
        CompoundTag itemTag = stack.m_41784_();

        // Store entity type and NBT data for serialization.
        String entityTypeId = EntityType.m_20613_(target.m_6095_()).toString();
        // Full saved data of the target; the removals below drop what is tied to where and how it
        // was captured.
        CompoundTag entityTag = target.m_20240_(new CompoundTag());
        // Ensure the entity ID is present in the serialized NBT.
        entityTag.m_128359_("id", entityTypeId);

        // Remove transient fields that should reset when respawning.
        entityTag.m_128473_("Pos");
        entityTag.m_128473_("Motion");
        entityTag.m_128473_("Rotation");
        entityTag.m_128473_("FallDistance");
        entityTag.m_128473_("OnGround");
        entityTag.m_128473_("Passengers");
        entityTag.m_128473_("Leash");

        // For living targets, a mob at 3 of 20 health is stored at 20 and its effects are removed,
        // so it does not come back hurt or burning.
        if (target instanceof LivingEntity livingEntity) {
            // Normalize health-related data to ensure the entity is living on respawn.
            double maxHealth = livingEntity.m_21233_();
            entityTag.m_128347_("Health", maxHealth);
            entityTag.m_128347_("AbsorptionAmount", 0.0);
            entityTag.m_128376_("DeathTime", (short) 0);
            entityTag.m_128376_("HurtTime", (short) 0);
            entityTag.m_128473_("ActiveEffects");
            entityTag.m_128473_("EffectColor");
            entityTag.m_128473_("EffectAmbient");
            entityTag.m_128376_("Fire", (short) 0);
            entityTag.m_128379_("Invulnerable", false);
            // Always wake the mob up when it's respawned.
            entityTag.m_128379_("NoAI", false);
        }

        if (target instanceof Mob) {
            // Clear targeting and anger data so the mob starts fresh.
            entityTag.m_128473_("AngerTime");
            entityTag.m_128473_("Target");
            entityTag.m_128473_("TargetUUID");
            entityTag.m_128405_("HurtByTimestamp", 0);
            entityTag.m_128379_("HurtMarked", false);
            entityTag.m_128379_("Dead", false);
            entityTag.m_128473_("LastHurtByPlayer");
            entityTag.m_128473_("LastHurtByMob");
        }

        // Type id and data are written together, and releasing needs both.
        itemTag.m_128359_(TAG_ENTITY_TYPE, entityTypeId);
        itemTag.m_128365_(TAG_ENTITY_DATA, entityTag);

        // Name the item after the captured entity.
        Component entityName = target.m_8077_() ? target.m_7770_() : target.m_6095_().m_20676_();
        Component displayName = Component.m_237110_(
                "item.chrono.time_reborn_device.name",
                entityName
        ).m_130938_(style -> style.m_131155_(false));
        // This custom name is what players see, since a stack's own name takes priority over the
        // item's name method.
        stack.m_41714_(displayName);

        return stack;
    }

    @Override
    @Nonnull
    public Component m_7626_(@Nonnull ItemStack stack) {
        // Covers stacks that carry a type id but no custom name by building the same title from
        // the type alone; unknown ids fall back to the base name.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_ENTITY_TYPE)) {
            // Display the captured human-readable entity name instead of the encoded ID.
            EntityType<?> entityType = EntityType.m_20632_(tag.m_128461_(TAG_ENTITY_TYPE)).orElse(null);
            if (entityType != null) {
                Component entityName = entityType.m_20676_();
                return Component.m_237110_(
                        "item.chrono.time_reborn_device.name",
                        entityName
                ).m_130938_(style -> style.m_131155_(false));
            }
        }

        return super.m_7626_(stack);
    }

    private static void prepareEntityForRespawn(Entity entity, Vec3 spawnPos, Player player) {
        // The entity turns to the player's yaw and keeps its saved pitch.
        entity.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, player.m_146908_(), entity.m_146909_());
        entity.m_20256_(Vec3.f_82478_);
        // Clearing motion and fall distance means nothing from before placement throws the entity
        // or hurts it on landing.
        entity.f_19789_ = 0.0F;

        if (entity instanceof LivingEntity livingEntity) {
            // Revives the entity, zeroes the fields f_20919_, f_20916_ and f_19802_, and then
            // restores full health.
            livingEntity.revive();
            livingEntity.f_20919_ = 0;
            livingEntity.f_20916_ = 0;
            livingEntity.f_19802_ = 0;
            // Restore full health after reviving.
            livingEntity.m_21153_(livingEntity.m_21233_());
            // Body and head both turn to the player's yaw.
            livingEntity.m_5618_(player.m_146908_());
            livingEntity.m_5616_(player.m_146908_());
        }
    }

    private static Vec3 findSafeSpawnPosition(ServerLevel level, Player player, Entity entity) {
        // Unit vector along the player's horizontal facing, with pitch ignored; if it is near zero
        // length, +z is used instead.
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_());
        if (forward.m_82556_() < 1.0E-6) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        // Perpendicular in the horizontal plane: for forward (0, 0, 1), sideways is (-1, 0, 0).
        Vec3 sideways = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 origin = player.m_20182_();

        List<Vec3> baseCandidates = new ArrayList<>();
        // Each distance adds three spots, centre first and then the two sides, giving 12 in all.
        // At yaw 0 and distance 1.5 they sit 1.5 ahead, and the side spots are 0.85 to either
        // side.
        for (double distance : SPAWN_DISTANCES) {
            Vec3 base = origin.m_82549_(forward.m_82490_(distance));
            baseCandidates.add(base);
            baseCandidates.add(base.m_82549_(sideways.m_82490_(SIDE_OFFSET)));
            baseCandidates.add(base.m_82549_(sideways.m_82490_(-SIDE_OFFSET)));
        }

        for (Vec3 candidate : baseCandidates) {
            // Each spot is tried from one block below to three above the player's feet, so up to
            // 60 checks run and the first one that passes wins.
            for (int yOffset = -1; yOffset <= MAX_VERTICAL_ADJUSTMENT; yOffset++) {
                Vec3 adjusted = new Vec3(candidate.f_82479_, player.m_20186_() + yOffset, candidate.f_82481_);
                if (canSpawnAt(level, entity, adjusted)) {
                    return adjusted;
                }
            }
        }

        return null;
    }

    private static boolean canSpawnAt(Level level, Entity entity, Vec3 position) {
        // The box uses the entity's size for its current pose, with its base at the given
        // position.
        AABB spawnBox = entity.m_6972_(entity.m_20089_()).m_20384_(position.f_82479_, position.f_82480_, position.f_82481_);
        // A spot passes only inside the world border, with no collision in the box and no liquid
        // in it.
        return level.m_6857_().m_61937_(BlockPos.m_274446_(position))
                && level.m_45756_(entity, spawnBox)
                && !level.m_46855_(spawnBox);
    }
}
