/*
 * Each server tick, checks the player's head slot. A Timeclock key found there is removed and
 * handed back. A Maltruant key is passed to ChronosapienEquipmentRules to resync the slot, and
 * counts as active only if those rules accept it; two entity tags mirror that state. While active,
 * the Rotate_Key tag grants one energy per tick, and a base chronosapien with a time-skill tag
 * loses five per tick, both through energybar commands run as the player.
 */
package chrono.event;

import chrono.block.BlockRegistry;
import chrono.compat.PalladiumIntegration;
import chrono.item.ItemRegistry;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public final class TimeclockKeyEquipmentHandler {
    public static final String EQUIPPED_TAG = "Clockwork_TimeclockKeyEquipped";
    public static final String MALTRUANT_KEY_EQUIPPED_TAG = "Clockwork_MaltruantKeyEquipped";

    private static final String CHRONOSAPIEN_POWER = "chrono_machina:chronosapien";
    private static final String CHRONOSAPIEN_UPGRADE_POWER = "chrono_machina:chronosapien_upgrade";
    private static final String ENERGY_BAR = "chronosapien_meter";
    private static final int EXTRA_RECHARGE_AMOUNT = 1;
    private static final int TIME_SKILL_ENERGY_COST = 5;

    private TimeclockKeyEquipmentHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        ItemStack headStack = player.m_6844_(EquipmentSlot.HEAD);
        if (isTimeclockKey(headStack)) {
            returnLegacyEquippedTimeclockKey(player, headStack);
            // Treated as empty after the key is returned, so the checks below see nothing on the
            // head.
            headStack = ItemStack.f_41583_;
        } else if (isMaltruantKey(headStack)) {
            ChronosapienEquipmentRules.syncMaltruantEquipmentSlot(player, EquipmentSlot.HEAD);
            // Re-read because the sync may change what the slot holds.
            headStack = player.m_6844_(EquipmentSlot.HEAD);
        }

        boolean active = hasActiveTimeclockEffectKey(player, headStack);
        // Both tags are rewritten every tick, so they clear as soon as the key stops qualifying;
        // the second tag is set only together with the first.
        updateEquippedTag(player, active, isMaltruantKey(headStack) && active);
        if (!active) {
            return;
        }

        addExtraRecharge(player);
        drainActiveTimeSkillEnergy(player);
    }

    public static boolean isTimeclockKey(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_((Item) ItemRegistry.TIMECLOCK_KEY.get());
    }

    public static boolean hasEquippedTimeclockKey(Player player) {
        return hasActiveTimeclockEffectKey(player, player.m_6844_(EquipmentSlot.HEAD));
    }

    private static boolean isMaltruantKey(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(((Block) BlockRegistry.MALTRUANT_KEY_BLOCK.get()).m_5456_());
    }

    /**
     * Returns false for a Timeclock key, even when it is worn; only a Maltruant key accepted by
     * the equipment rules counts.
     */
    private static boolean hasActiveTimeclockEffectKey(Player player, ItemStack stack) {
        if (isTimeclockKey(stack)) {
            return false;
        }

        return isMaltruantKey(stack)
                && ChronosapienEquipmentRules.canEquipInChronosapienSlot(stack, EquipmentSlot.HEAD, player);
    }

    private static void returnLegacyEquippedTimeclockKey(ServerPlayer player, ItemStack stack) {
        ItemStack returnedStack = stack.m_41777_();
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        // The inventory shrinks the copy by the amount that fits, and any remainder is dropped at
        // the player.
        player.m_150109_().m_36054_(returnedStack);
        if (!returnedStack.m_41619_()) {
            player.m_36176_(returnedStack, false);
        }
        // Marks the inventory changed and broadcasts both the inventory menu and the open
        // container, so the client sees the emptied head slot.
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.f_36096_.m_38946_();
    }

    private static void updateEquippedTag(ServerPlayer player, boolean active, boolean maltruantKeyActive) {
        if (active) {
            player.m_20049_(EQUIPPED_TAG);
        } else {
            player.m_20137_(EQUIPPED_TAG);
        }
        if (maltruantKeyActive) {
            player.m_20049_(MALTRUANT_KEY_EQUIPPED_TAG);
        } else {
            player.m_20137_(MALTRUANT_KEY_EQUIPPED_TAG);
        }
    }

    private static void addExtraRecharge(ServerPlayer player) {
        if (!player.m_19880_().contains("Rotate_Key")) {
            return;
        }

        // Adds to the upgrade power's bar when the player has that power, otherwise to the base
        // power's bar.
        runAsPlayer(player, "energybar value add @s " + getEnergyPower(player) + " " + ENERGY_BAR + " " + EXTRA_RECHARGE_AMOUNT);
    }

    private static void drainActiveTimeSkillEnergy(ServerPlayer player) {
        if (!isBaseChronosapien(player) || !isTimeSkillActive(player)) {
            return;
        }

        // The minus sign is part of the text, so each tick adds -5 to the base power's bar.
        runAsPlayer(player, "energybar value add @s " + CHRONOSAPIEN_POWER + " " + ENERGY_BAR + " -" + TIME_SKILL_ENERGY_COST);
    }

    private static boolean isBaseChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, CHRONOSAPIEN_POWER)
                && !PalladiumIntegration.hasPower(player, CHRONOSAPIEN_UPGRADE_POWER);
    }

    private static String getEnergyPower(Player player) {
        return PalladiumIntegration.hasPower(player, CHRONOSAPIEN_UPGRADE_POWER)
                ? CHRONOSAPIEN_UPGRADE_POWER
                : CHRONOSAPIEN_POWER;
    }

    private static boolean isTimeSkillActive(Player player) {
        // Any one of the three tags counts as an active time skill.
        return player.m_19880_().contains("slow_time_now")
                || player.m_19880_().contains("accelerate_time_now")
                || player.m_19880_().contains("stop_time_now");
    }

    private static void runAsPlayer(ServerPlayer player, String command) {
        // Output is suppressed and the source is set to permission level 2, so commands requiring
        // that level are allowed; the command's result is ignored.
        CommandSourceStack source = player.m_20203_()
                .m_81324_()
                .m_81325_(2);
        player.f_8924_.m_129892_().m_230957_(source, command);
    }
}
