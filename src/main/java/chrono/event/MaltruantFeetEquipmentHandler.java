/*
 * Grants Chronosapien players wearing a Maltruant feet part bonus armor, toughness and speed, and
 * lets them teleport away from projectiles. Each server player tick syncs the feet slot, refreshes
 * the attribute modifiers and, while the effect is active, scans for incoming projectiles and
 * counts down a per-player dodge cooldown. Projectile damage to an active wearer is cancelled and
 * triggers a dodge attempt that shares the same cooldown map. A dodge picks a random nearby spot
 * with solid footing and room for the player's box, then plays sound and particles at both ends of
 * the teleport.
 */
package chrono.event;

import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public final class MaltruantFeetEquipmentHandler {
    /**
     * Fixed UUIDs let updateModifier find and replace its own modifiers every tick instead of
     * stacking new ones.
     */
    private static final UUID ARMOR_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121112");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121113");
    private static final UUID MOVEMENT_SPEED_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121114");
    private static final double ARMOR_BONUS = 2.0;
    private static final double TOUGHNESS_BONUS = 2.0;
    /**
     * Applied as MULTIPLY_TOTAL, so 0.10 scales the final speed by 1.10, e.g. 0.1 becomes 0.11.
     */
    private static final double MOVEMENT_SPEED_MULTIPLIER = 0.10;
    /**
     * Equip sounds are suppressed while f_19797_ is below this, so the slot sync right after a
     * player appears does not play one.
     */
    private static final int INITIAL_EQUIPMENT_SYNC_GRACE_TICKS = 40;
    private static final float EQUIP_SOUND_VOLUME = 0.35f;
    private static final int PROJECTILE_DODGE_COOLDOWN_TICKS = 5;
    private static final int PROJECTILE_DODGE_RANGE_BLOCKS = 3;
    private static final int PROJECTILE_DODGE_ATTEMPTS = 36;
    private static final int TELEPORT_PARTICLE_COUNT = 18;
    private static final double PROJECTILE_DODGE_SCAN_RANGE = 6.0;
    private static final double PROJECTILE_DODGE_MIN_SPEED_SQR = 0.02;
    private static final double PROJECTILE_DODGE_HITBOX_INFLATE = 0.5;
    private static final double PROJECTILE_DODGE_PREDICTION_SCALE = 6.0;
    private static final double TELEPORT_PARTICLE_XZ_SPREAD = 1.35;
    private static final double TELEPORT_PARTICLE_Y_SPREAD = 1.75;

    /**
     * Remaining dodge cooldown ticks per player UUID. A missing entry means a dodge is allowed,
     * and the entry is dropped when the effect is inactive so re-equipping starts with no
     * cooldown.
     */
    private static final Map<UUID, Integer> projectileDodgeCooldowns = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END on the server; the ServerPlayer check is needed for the
        // teleport and slot sync calls.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_)
            return;
        if (!(event.player instanceof ServerPlayer serverPlayer))
            return;

        // The slot is synced before active is computed, so the attribute and dodge decisions see
        // the synced item.
        ChronosapienEquipmentRules.syncMaltruantEquipmentSlot(serverPlayer, EquipmentSlot.FEET);

        boolean active = isChronosapien(serverPlayer) && isMaltruantFeetPart(serverPlayer.m_6844_(EquipmentSlot.FEET));
        // Called even when inactive so the modifiers are removed once the boots come off or the
        // player stops qualifying.
        refreshAttributes(serverPlayer, active);

        if (!active) {
            projectileDodgeCooldowns.remove(serverPlayer.m_20148_());
            return;
        }

        tickProjectileDodge(serverPlayer);
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.FEET)
            return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer))
            return;

        if (!isChronosapien(serverPlayer))
            return;
        // Plays a sound only on a transition from a non-Maltruant item to a Maltruant feet part;
        // swapping between two Maltruant parts stays silent.
        if (!isMaltruantFeetPart(event.getFrom()) && isMaltruantFeetPart(event.getTo())) {
            if (serverPlayer.f_19797_ < INITIAL_EQUIPMENT_SYNC_GRACE_TICKS)
                return;
            playEquipSound(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer))
            return;
        if (!isActive(serverPlayer))
            return;
        if (!isProjectileDamage(event.getSource()))
            return;

        // The damage is cancelled whether or not the teleport succeeds or the cooldown allows one,
        // so active wearers take no projectile damage.
        tryDodgeWithCooldown(serverPlayer);
        event.setCanceled(true);
    }

    /**
     * Scanning is skipped while a cooldown runs. A dodge sets 5, and the following ticks store 4,
     * 3, 2 and 1, then remove the entry. The scan therefore resumes on the sixth tick after the
     * dodge.
     */
    private static void tickProjectileDodge(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        int cooldown = projectileDodgeCooldowns.getOrDefault(playerId, 0);

        if (cooldown > 0) {
            if (cooldown == 1) {
                projectileDodgeCooldowns.remove(playerId);
            } else {
                projectileDodgeCooldowns.put(playerId, cooldown - 1);
            }
            return;
        }

        if (findIncomingProjectile(player) != null) {
            tryDodgeWithCooldown(player);
        }
    }

    /**
     * Returns true only when no cooldown is pending and a safe destination was found; only a
     * successful teleport starts the cooldown.
     */
    private static boolean tryDodgeWithCooldown(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        if (projectileDodgeCooldowns.getOrDefault(playerId, 0) > 0)
            return false;
        if (!tryDodgeProjectile(player))
            return false;

        projectileDodgeCooldowns.put(playerId, PROJECTILE_DODGE_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Checks every threatening projectile within 6 blocks of the player's box and returns the
     * first whose predicted path meets the player, or null if none does.
     */
    private static Entity findIncomingProjectile(ServerPlayer player) {
        AABB scanBox = player.m_20191_().m_82400_(PROJECTILE_DODGE_SCAN_RANGE);

        for (Entity projectile : player.m_9236_().m_6249_(player, scanBox, candidate -> isProjectileThreat(candidate, player))) {
            if (willProjectileHitPlayer(player, projectile)) {
                return projectile;
            }
        }

        return null;
    }

    /**
     * Projectiles the player owns are ignored, so their own shots never trigger a dodge. The speed
     * floor drops nearly still projectiles.
     */
    private static boolean isProjectileThreat(Entity entity, Player player) {
        return entity instanceof Projectile
                && entity.m_6084_()
                && entity.m_20184_().m_82556_() >= PROJECTILE_DODGE_MIN_SPEED_SQR
                && !isOwnedByPlayer(entity, player);
    }

    private static boolean isOwnedByPlayer(Entity entity, Player player) {
        return entity instanceof Projectile projectile && projectile.m_19749_() == player;
    }

    /**
     * Predicts six ticks of travel as a straight segment and tests it against the player's box
     * grown by 0.5. For example, motion (0, 0, 1.5) gives a 9-block segment, so a projectile 8
     * blocks away heading straight at the player counts as a hit.
     */
    private static boolean willProjectileHitPlayer(Player player, Entity projectile) {
        Vec3 position = projectile.m_20182_();
        Vec3 motion = projectile.m_20184_();
        if (motion.m_82556_() < PROJECTILE_DODGE_MIN_SPEED_SQR) {
            return false;
        }

        AABB hitBox = player.m_20191_().m_82400_(PROJECTILE_DODGE_HITBOX_INFLATE);
        Vec3 nextPosition = position.m_82549_(motion.m_82490_(PROJECTILE_DODGE_PREDICTION_SCALE));
        return hitBox.m_82371_(position, nextPosition).isPresent();
    }

    /**
     * Counts the source as projectile damage if it carries the projectile damage tag, is one of
     * three listed damage types, or has a Projectile as its direct entity.
     */
    private static boolean isProjectileDamage(DamageSource source) {
        Entity directEntity = source.m_7640_();
        return source.m_269533_(DamageTypeTags.f_268524_) ||
                source.m_276093_(DamageTypes.f_268534_) ||
                source.m_276093_(DamageTypes.f_268739_) ||
                source.m_276093_(DamageTypes.f_268714_) ||
                directEntity instanceof Projectile;
    }

    /**
     * The effect plays at the old position before the move and at the new one after it. The
     * teleport targets the block centre (+0.5 on x and z) and keeps the player's rotation.
     */
    private static boolean tryDodgeProjectile(ServerPlayer player) {
        BlockPos destination = findRandomSafeTeleportPosition(player);
        if (destination == null) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_();
        playTeleportEffect(level, player, origin);

        player.m_8999_(
                level,
                destination.m_123341_() + 0.5D,
                destination.m_123342_(),
                destination.m_123343_() + 0.5D,
                player.m_146908_(),
                player.m_146909_());
        player.f_19789_ = 0.0F;

        playTeleportEffect(level, player, player.m_20182_());
        return true;
    }

    private static void playTeleportEffect(ServerLevel level, ServerPlayer player, Vec3 pos) {
        level.m_6263_(
                null,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                SoundsRegistry.MALTRUANT_TP.get(),
                SoundSource.HOSTILE,
                2.5F,
                0.90F + player.m_217043_().m_188501_() * 0.20F);

        // Centres particles at least 1 block above the feet, or at 45% of height if higher. A
        // 1.8-tall player gives 0.81, so 1.0 is used.
        double centerY = pos.f_82480_ + Math.max(1.0, player.m_20206_() * 0.45);
        level.m_8767_(
                ParticleRegistry.RED_ENCHANT_SPARK.get(),
                pos.f_82479_,
                centerY,
                pos.f_82481_,
                TELEPORT_PARTICLE_COUNT,
                TELEPORT_PARTICLE_XZ_SPREAD,
                TELEPORT_PARTICLE_Y_SPREAD,
                TELEPORT_PARTICLE_XZ_SPREAD,
                0.0D);
    }

    /**
     * Tries up to 36 random offsets in the 7×7 square around the player, from -3 to 3 on each
     * axis. Offsets outside a radius-3 circle are rejected, e.g. (3, 1) gives 10 > 9, and so is
     * the player's own column. Returns null if no try succeeds.
     */
    private static BlockPos findRandomSafeTeleportPosition(ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        int maxDistanceSqr = PROJECTILE_DODGE_RANGE_BLOCKS * PROJECTILE_DODGE_RANGE_BLOCKS;

        for (int attempt = 0; attempt < PROJECTILE_DODGE_ATTEMPTS; attempt++) {
            int dx = player.m_217043_().m_188503_(PROJECTILE_DODGE_RANGE_BLOCKS * 2 + 1) - PROJECTILE_DODGE_RANGE_BLOCKS;
            int dz = player.m_217043_().m_188503_(PROJECTILE_DODGE_RANGE_BLOCKS * 2 + 1) - PROJECTILE_DODGE_RANGE_BLOCKS;

            int distanceSqr = dx * dx + dz * dz;
            if (distanceSqr == 0 || distanceSqr > maxDistanceSqr) {
                continue;
            }

            BlockPos destination = findSafeTeleportPosition(player.m_284548_(), player, origin.m_7918_(dx, 0, dz));
            if (destination != null) {
                return destination;
            }
        }

        return null;
    }

    private static BlockPos findSafeTeleportPosition(ServerLevel level, ServerPlayer player, BlockPos targetPos) {
        // Tries heights in the order +1, 0, -1, -2 relative to the target column, so a higher
        // foothold is preferred and drops of up to two blocks are allowed.
        for (int yOffset = 1; yOffset >= -2; yOffset--) {
            BlockPos candidate = targetPos.m_7918_(0, yOffset, 0);
            if (isSafeTeleportPosition(level, player, candidate)) {
                return candidate;
            }
        }

        return null;
    }

    private static boolean isSafeTeleportPosition(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockPos belowPos = pos.m_7495_();
        BlockState belowState = level.m_8055_(belowPos);
        // Rejects a spot whose block below has an empty shape, so the player is not placed over
        // nothing.
        if (belowState.m_60812_(level, belowPos).m_83281_()) {
            return false;
        }

        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5D;
        // Half-width has a 0.30 floor, so a standard 0.6-wide player gives exactly 0.30. The box
        // spans from the feet up to the player's full height.
        double halfWidth = Math.max(player.m_20205_() * 0.5D, 0.30D);

        AABB bounds = new AABB(
                x - halfWidth, y, z - halfWidth,
                x + halfWidth, y + player.m_20206_(), z + halfWidth);

        return level.m_45756_(player, bounds);
    }

    public static boolean isChronosapien(Entity entity) {
        return ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    public static boolean isMaltruantFeetPart(ItemStack stack) {
        return ChronosapienEquipmentRules.isMaltruantFeetPart(stack);
    }

    private static boolean isActive(Player player) {
        return isChronosapien(player) && isMaltruantFeetPart(player.m_6844_(EquipmentSlot.FEET));
    }

    private static void refreshAttributes(Player player, boolean active) {
        updateModifier(player, Attributes.f_22284_, ARMOR_UUID, "Maltruant Feet Armor", active ? ARMOR_BONUS : 0.0, AttributeModifier.Operation.ADDITION);
        updateModifier(player, Attributes.f_22285_, TOUGHNESS_UUID, "Maltruant Feet Toughness", active ? TOUGHNESS_BONUS : 0.0, AttributeModifier.Operation.ADDITION);
        updateModifier(player, Attributes.f_22279_, MOVEMENT_SPEED_UUID, "Maltruant Feet Speed", active ? MOVEMENT_SPEED_MULTIPLIER : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * A missing attribute instance is ignored. A zero or negative amount removes any existing
     * modifier. Otherwise the modifier is replaced only when its amount or operation differs, so
     * unchanged ticks do no work.
     */
    private static void updateModifier(Player player, Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null)
            return;

        AttributeModifier existing = instance.m_22111_(uuid);
        if (amount <= 0.0) {
            if (existing != null) {
                instance.m_22120_(uuid);
            }
            return;
        }

        if (existing == null || existing.m_22218_() != amount || existing.m_22217_() != operation) {
            instance.m_22120_(uuid);
            instance.m_22118_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    private static void playEquipSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11671_, SoundSource.PLAYERS, EQUIP_SOUND_VOLUME, 0.90f + player.m_217043_().m_188501_() * 0.15f);
    }

    private MaltruantFeetEquipmentHandler() {
    }
}
