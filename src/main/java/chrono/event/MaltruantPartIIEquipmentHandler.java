/*
 * Applies a chest-slot armor piece's effects on the server while a player who passes the
 * ChronosapienEquipmentRules checks wears it in that slot. Each end-of-tick player update syncs
 * the slot, decides whether the effect is active and adds or removes three attribute bonuses. When
 * the effect is inactive, the update clears all saved state. When it is active, the update counts
 * down the damage-type window and runs delayed regeneration. Hurt events count repeated hits of
 * one damage type and scale them down, and damage events restart the regeneration delay. All
 * per-player state sits in the player's persistent NBT under the five keys below, so the event
 * handlers share it only through that tag.
 */
package chrono.event;

import chrono.network.ChronoNetwork;
import chrono.network.packet.SuppressHealthFeedbackPacket;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public final class MaltruantPartIIEquipmentHandler {
    /**
     * Keys in the player's persistent data, and every one of them is removed when the effect
     * stops. The two time keys hold level game times as longs, the count and timer keys hold ints,
     * and the type key holds the last damage source's identifier string.
     */
    private static final String LAST_DAMAGE_TIME_KEY = "Chrono_MaltruantPartII_LastDamageTime";
    private static final String NEXT_HEAL_TIME_KEY = "Chrono_MaltruantPartII_NextHealTime";
    private static final String LAST_DAMAGE_TYPE_KEY = "Chrono_MaltruantPartII_LastDamageType";
    private static final String SAME_DAMAGE_COUNT_KEY = "Chrono_MaltruantPartII_SameDamageCount";
    private static final String DAMAGE_RESIST_TIMER_KEY = "Chrono_MaltruantPartII_DamageResistTimer";

    /**
     * Fixed UUIDs let updateModifier find, replace or remove its own modifier on each attribute
     * instead of stacking a new one every tick.
     */
    private static final UUID ARMOR_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121102");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121103");
    private static final UUID HEALTH_UUID = UUID.fromString("4d2f8b9a-0d14-4b8c-a462-f2845e121104");

    /**
     * Each bonus is added flat (Operation.ADDITION) to the base value while active and removed
     * while inactive.
     */
    private static final double ARMOR_BONUS = 10.0D;
    private static final double TOUGHNESS_BONUS = 4.0D;
    private static final double HEALTH_BONUS = 4.0D;

    /**
     * Regeneration starts 200 ticks after the last damage and then heals 0.5 every 20 ticks, so a
     * full second of regen restores 0.5 health.
     */
    private static final int HEAL_DELAY_TICKS = 200;
    private static final int HEAL_INTERVAL_TICKS = 20;
    private static final float HEAL_AMOUNT = 0.5F;
    /**
     * A chain of same-type hits stays open for 60 ticks after the latest hit, and each repeat cuts
     * 0.15 more off the multiplier. Hit 1 gives 1.0, hit 2 gives 0.85 and hit 3 gives 0.70. Hit 6
     * reaches the 0.25 floor, and later hits stay there.
     */
    private static final int DAMAGE_TYPE_RESIST_WINDOW = 60;
    private static final float DAMAGE_TYPE_RESIST_DECAY = 0.15F;
    private static final float DAMAGE_TYPE_RESIST_MIN = 0.25F;

    /**
     * Equip changes while the player's tick count is below 40 are treated as initial syncing and
     * play no sound.
     */
    private static final int INITIAL_EQUIPMENT_SYNC_GRACE_TICKS = 40;
    /**
     * Length of the suppression the client is asked to apply when max health drops below current
     * health.
     */
    private static final int HEALTH_FEEDBACK_SUPPRESS_TICKS = 6;
    private static final float EQUIP_SOUND_VOLUME = 0.35F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the player's own update, and only on the server level.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        if (event.player instanceof ServerPlayer serverPlayer) {
            // The slot is synced before it is read, so the active check sees the same stack the
            // rules class settled on.
            ChronosapienEquipmentRules.syncMaltruantEquipmentSlot(serverPlayer, EquipmentSlot.CHEST);
            boolean active = isChronosapien(serverPlayer) && isMaltruantPartII(serverPlayer.m_6844_(EquipmentSlot.CHEST));
            // Runs even when inactive, so the bonuses are stripped on the first tick after the
            // piece or the qualifying status is lost.
            refreshAttributes(serverPlayer, active);
            if (!active) {
                // Wiping the state means a re-equip starts with a fresh heal delay and no leftover
                // hit chain.
                clearPartData(serverPlayer);
                return;
            }

            tickDamageTypeResistance(serverPlayer);
            tickHealing(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.CHEST || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The sound plays only on a change from a non-matching stack to a matching one, so
        // swapping one matching stack for another stays silent.
        if (isChronosapien(player) && !isMaltruantPartII(event.getFrom()) && isMaltruantPartII(event.getTo())) {
            if (player.f_19797_ < INITIAL_EQUIPMENT_SYNC_GRACE_TICKS) {
                return;
            }

            playEquipSound(player);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isActive(player) || event.getAmount() <= 0.0F) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        String currentDamageType = event.getSource().m_19385_();
        int sameDamageCount;

        // The count continues only while the window timer is running and the type string matches.
        // Otherwise the new type is stored and the count restarts at 1.
        if (data.m_128451_(DAMAGE_RESIST_TIMER_KEY) > 0 && currentDamageType.equals(data.m_128461_(LAST_DAMAGE_TYPE_KEY))) {
            sameDamageCount = data.m_128451_(SAME_DAMAGE_COUNT_KEY) + 1;
        } else {
            data.m_128359_(LAST_DAMAGE_TYPE_KEY, currentDamageType);
            sameDamageCount = 1;
        }

        data.m_128405_(SAME_DAMAGE_COUNT_KEY, sameDamageCount);
        // Every hit restarts the 60-tick window, so hits no more than 60 ticks apart keep
        // escalating the chain indefinitely.
        data.m_128405_(DAMAGE_RESIST_TIMER_KEY, DAMAGE_TYPE_RESIST_WINDOW);

        // Each repeated hit of the same damage type within the window is reduced further, down to a floor
        float resistMultiplier = Math.max(DAMAGE_TYPE_RESIST_MIN, 1.0F - (sameDamageCount - 1) * DAMAGE_TYPE_RESIST_DECAY);
        // For example, a third consecutive fall hit of 10 becomes 10 × 0.70 = 7.
        event.setAmount(event.getAmount() * resistMultiplier);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Any positive final damage counts, whatever its type, and pushes regeneration back by the
        // full delay.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isActive(player) || !(event.getAmount() > 0.0F)) {
            return;
        }

        resetHealingTimer(player);
    }

    /**
     * Public wrapper around the shared rules, so other code can use the same qualification test.
     */
    public static boolean isChronosapien(Entity entity) {
        return ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    public static boolean isMaltruantPartII(ItemStack stack) {
        return ChronosapienEquipmentRules.isMaltruantPartII(stack);
    }

    /**
     * The same condition the tick handler computes, re-evaluated here because hurt events can
     * arrive between ticks.
     */
    private static boolean isActive(Player player) {
        return isChronosapien(player) && isMaltruantPartII(player.m_6844_(EquipmentSlot.CHEST));
    }

    private static void playEquipSound(ServerPlayer player) {
        // Played at the player's position with no excluded player. The pitch is 0.9 plus a random
        // 0–1 float times 0.15, so it falls between 0.9 and 1.05.
        player.m_9236_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11671_,
                SoundSource.PLAYERS,
                EQUIP_SOUND_VOLUME,
                0.9F + player.m_217043_().m_188501_() * 0.15F);
    }

    /**
     * Passing 0 when inactive makes updateModifier take its removal path.
     */
    private static void refreshAttributes(Player player, boolean active) {
        updateModifier(player, Attributes.f_22284_, ARMOR_UUID, "Maltruant Part II Armor", active ? ARMOR_BONUS : 0.0D);
        updateModifier(player, Attributes.f_22285_, TOUGHNESS_UUID, "Maltruant Part II Toughness", active ? TOUGHNESS_BONUS : 0.0D);
        updateModifier(player, Attributes.f_22276_, HEALTH_UUID, "Maltruant Part II Health", active ? HEALTH_BONUS : 0.0D);
    }

    /**
     * Keeps a modifier in step with the wanted amount. An amount of zero or less removes the
     * modifier, and a positive amount adds it or replaces it when it is missing or differs. An
     * unchanged amount leaves the attribute alone, so calling this every tick costs nothing once
     * settled.
     */
    private static void updateModifier(Player player, Attribute attribute, UUID uuid, String name, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier existing = instance.m_22111_(uuid);
        if (amount <= 0.0D) {
            if (existing != null) {
                instance.m_22120_(uuid);
                // Removing the health bonus can leave current health above the new maximum. The
                // client is told to suppress health feedback before health is clamped down to that
                // maximum.
                if (attribute == Attributes.f_22276_ && player.m_21223_() > player.m_21233_()) {
                    suppressHealthFeedback(player);
                    player.m_21153_(player.m_21233_());
                }
            }
            return;
        }

        if (existing == null || existing.m_22218_() != amount) {
            instance.m_22120_(uuid);
            instance.m_22118_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.ADDITION));
            if (attribute == Attributes.f_22276_) {
                // Newly granted max health is also given as current health, capped at the new
                // maximum. A player at 20/20 becomes 24/24, and a player at 16/20 becomes 20/24.
                player.m_21153_(Math.min(player.m_21223_() + (float) amount, player.m_21233_()));
            }
        }
    }

    /**
     * Decrements the window once per active tick. When it reaches zero, the timer, count and type
     * keys are all removed so the next hit starts a new chain at full damage.
     */
    private static void tickDamageTypeResistance(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int timer = data.m_128451_(DAMAGE_RESIST_TIMER_KEY);
        if (timer <= 0) {
            return;
        }

        if (--timer <= 0) {
            data.m_128473_(DAMAGE_RESIST_TIMER_KEY);
            data.m_128473_(SAME_DAMAGE_COUNT_KEY);
            data.m_128473_(LAST_DAMAGE_TYPE_KEY);
        } else {
            data.m_128405_(DAMAGE_RESIST_TIMER_KEY, timer);
        }
    }

    private static void tickHealing(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long currentTime = player.m_9236_().m_46467_();

        // Missing keys, such as on the first active tick after clearPartData, are treated as fresh
        // damage, so regeneration first starts 200 ticks after equipping.
        if (!data.m_128441_(LAST_DAMAGE_TIME_KEY) || !data.m_128441_(NEXT_HEAL_TIME_KEY)) {
            resetHealingTimer(player);
            return;
        }

        long lastDamageTime = data.m_128454_(LAST_DAMAGE_TIME_KEY);
        if (currentTime - lastDamageTime < HEAL_DELAY_TICKS) {
            return;
        }

        long earliestHealTime = lastDamageTime + HEAL_DELAY_TICKS;
        // Taking the later of the stored time and lastDamage + 200 keeps the delay in force even
        // if the stored next-heal time is earlier. For example, damage at tick 1000 gives heals at
        // 1200, 1220, 1240 and so on.
        long nextHealTime = Math.max(data.m_128454_(NEXT_HEAL_TIME_KEY), earliestHealTime);
        if (currentTime < nextHealTime) {
            return;
        }

        // The schedule advances even at full health, so healing resumes on the 20-tick rhythm
        // instead of at once after later damage.
        if (player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        data.m_128356_(NEXT_HEAL_TIME_KEY, currentTime + HEAL_INTERVAL_TICKS);
    }

    /**
     * Marks the current game time as the last damage time and pushes the first heal 200 ticks
     * later.
     */
    private static void resetHealingTimer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long currentTime = player.m_9236_().m_46467_();
        data.m_128356_(LAST_DAMAGE_TIME_KEY, currentTime);
        data.m_128356_(NEXT_HEAL_TIME_KEY, currentTime + HEAL_DELAY_TICKS);
    }

    private static void suppressHealthFeedback(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            ChronoNetwork.sendToPlayer(new SuppressHealthFeedbackPacket(HEALTH_FEEDBACK_SUPPRESS_TICKS), serverPlayer);
        }
    }

    /**
     * Removes all five keys, so an inactive player carries no timers into a later re-equip.
     */
    private static void clearPartData(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(LAST_DAMAGE_TIME_KEY);
        data.m_128473_(NEXT_HEAL_TIME_KEY);
        data.m_128473_(DAMAGE_RESIST_TIMER_KEY);
        data.m_128473_(SAME_DAMAGE_COUNT_KEY);
        data.m_128473_(LAST_DAMAGE_TYPE_KEY);
    }

    /**
     * Static event handlers only, so no instances are created.
     */
    private MaltruantPartIIEquipmentHandler() {
    }
}
