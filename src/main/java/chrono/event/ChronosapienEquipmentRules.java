/*
 * Decides which armor a player with the Chronosapien power, the upgrade power or the
 * Clockwork_Activate tag may wear: each armor slot takes only its matching Maltruant part, and
 * only forms not flagged as incompatible may wear one. On the server, syncMaltruantEquipmentSlot
 * moves stacks that are not allowed back into the inventory or drops them. For a compatible wearer
 * it stamps the worn part with a random tracking ID and copies it into the player's persistent
 * data under a per-slot key. If the player loses compatibility and the slot is left empty, that
 * backup is handed back unless the tracked stack still exists in the inventory, armor, offhand or
 * a carried cursor stack.
 */
package chrono.event;

import chrono.block.BlockRegistry;
import chrono.compat.PalladiumIntegration;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ChronosapienEquipmentRules {
    public static final String CHRONOSAPIEN_POWER = "chrono_machina:chronosapien";
    /**
     * The upgrade power counts as a Chronosapien in isAnyChronosapien but also marks the form as
     * incompatible in isKnownIncompatibleMaltruantForm.
     */
    public static final String CHRONOSAPIEN_UPGRADE_POWER = "chrono_machina:chronosapien_upgrade";

    /**
     * Read from the player's entity tags: Clockwork_Activate grants Chronosapien status, and each
     * of the next four tags marks a form that cannot wear Maltruant parts.
     */
    private static final String CLOCKWORK_ACTIVATE_TAG = "Clockwork_Activate";
    private static final String CLOCKWORK_10K_TAG = "Clockwork_10k";
    private static final String CLOCKWORK_UPGRADE_TAG = "Clock_Upgrade";
    private static final String CLOCKWORK_TECHNOBUBBLE_TAG = "Clockwork_Technobubble";
    private static final String CLOCKWORK_SELF_UPGRADE_TAG = "Clockwork_SelfUpgrade";
    /**
     * The Palladium property whose value "10k" marks the 10k form, just as the Clockwork_10k tag
     * does.
     */
    private static final String UNIFORM_PROPERTY = "uniform";
    private static final String TEN_K_UNIFORM = "10k";

    /**
     * The persistent-data key is this prefix plus the slot name, giving one backup entry per armor
     * slot.
     */
    private static final String MALTRUANT_EQUIPMENT_BACKUP_PREFIX = "Chrono_MaltruantEquipmentBackup_";
    /**
     * Stored inside the worn item's own tag, so the worn stack and its backup can be matched
     * later.
     */
    private static final String MALTRUANT_EQUIPMENT_TRACKING_ID_KEY = "ChronoMaltruantEquipmentTrackingId";
    private static final String MALTRUANT_EQUIPMENT_BACKUP_STACK_KEY = "Stack";
    private static final String MALTRUANT_EQUIPMENT_BACKUP_ID_KEY = "TrackingId";

    private ChronosapienEquipmentRules() {
    }

    /**
     * Non-players always give false, so canEquipInChronosapienSlot puts no limits on them.
     */
    public static boolean isAnyChronosapien(Entity entity) {
        return entity instanceof Player player &&
                (PalladiumIntegration.hasPower(player, CHRONOSAPIEN_POWER)
                        || PalladiumIntegration.hasPower(player, CHRONOSAPIEN_UPGRADE_POWER)
                        || player.m_19880_().contains(CLOCKWORK_ACTIVATE_TAG));
    }

    /**
     * The incompatibility check runs first, so a player with the base power who also has a flag
     * such as Clock_Upgrade is rejected.
     */
    public static boolean isMaltruantCompatibleChronosapien(Entity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (isKnownIncompatibleMaltruantForm(player)) {
            return false;
        }
        return PalladiumIntegration.hasPower(player, CHRONOSAPIEN_POWER)
                || player.m_19880_().contains(CLOCKWORK_ACTIVATE_TAG);
    }

    /**
     * Hands and non-Chronosapiens are never restricted. For a Chronosapien's armor slot, even an
     * empty stack is refused when the form is incompatible: an upgrade-power player equipping
     * empty on HEAD gives compatible=false, so the result is false.
     */
    public static boolean canEquipInChronosapienSlot(ItemStack stack, EquipmentSlot slot, Entity entity) {
        if (!isAnyChronosapien(entity) || !isArmorSlot(slot)) {
            return true;
        }
        return isMaltruantCompatibleChronosapien(entity) && isAllowedMaltruantPartForSlot(stack, slot);
    }

    /**
     * Unlike canEquipInChronosapienSlot, this returns false for non-players and non-Chronosapiens
     * instead of allowing them.
     */
    public static boolean canStartMaltruantEquipFromMenu(ItemStack stack, EquipmentSlot slot, Entity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (!isAllowedMaltruantPartForSlot(stack, slot)) {
            return false;
        }
        if (isKnownIncompatibleMaltruantForm(player)) {
            return false;
        }
        return isMaltruantCompatibleChronosapien(player);
    }

    /**
     * Handles three cases in order. First it ejects a disallowed stack, then it refreshes the
     * backup for a compatible wearer, and last it settles the backup when the slot is empty.
     */
    public static void syncMaltruantEquipmentSlot(ServerPlayer player, EquipmentSlot slot) {
        ItemStack stack = player.m_6844_(slot);
        boolean anyChronosapien = isAnyChronosapien(player);
        boolean compatible = isMaltruantCompatibleChronosapien(player);
        boolean wearingMaltruantPart = isMaltruantPartForSlot(stack, slot);
        // Ejects when a Chronosapien wears anything not allowed, or a non-Chronosapien wears a
        // Maltruant part. For example, an upgrade-power player wearing the key on HEAD gives
        // anyChronosapien=true and canEquip=false, so the key is returned. The backup is cleared
        // because the item goes back to the player directly.
        if (!stack.m_41619_() && ((anyChronosapien && !canEquipInChronosapienSlot(stack, slot, player))
                || (!anyChronosapien && wearingMaltruantPart))) {
            returnEquippedStack(player, slot, stack);
            clearMaltruantEquipmentBackup(player, slot);
            return;
        }
        // Runs on every sync while the part is worn, so the backup always holds the latest NBT of
        // the worn stack.
        if (wearingMaltruantPart && compatible) {
            storeMaltruantEquipmentBackup(player, slot, stack);
            return;
        }
        if (stack.m_41619_()) {
            // An empty slot on a player who lost compatibility means the part vanished with the
            // form; the backup is handed back unless the tracked stack still exists somewhere.
            // A compatible player who empties the slot took the part off on purpose, so the
            // backup is dropped.
            if (compatible) {
                clearMaltruantEquipmentBackup(player, slot);
                return;
            }
            // A true result means the backup stack was given back, so there is nothing left to
            // reconcile.
            if (restoreMissingMaltruantEquipmentBackup(player, slot)) {
                return;
            }
            clearMaltruantEquipmentBackupIfTrackedStackExists(player, slot);
        }
    }

    /**
     * Calls on the client side are ignored, because the backup lives in server-side persistent
     * data.
     */
    public static void rememberMaltruantEquipmentSlot(Player player, EquipmentSlot slot) {
        if (player instanceof ServerPlayer serverPlayer) {
            syncMaltruantEquipmentSlot(serverPlayer, slot);
        }
    }

    /**
     * Gives back a copy and clears the slot's backup, but leaves the passed stack and the slot
     * itself alone. The copy keeps any tracking ID tag, unlike a restored backup.
     */
    public static boolean returnRestrictedMaltruantEquipment(LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
        if (!(entity instanceof ServerPlayer player) || slot == null || !isMaltruantPartForSlot(stack, slot)) {
            return false;
        }

        ItemStack returnedStack = stack.m_41777_();
        clearMaltruantEquipmentBackup(player, slot);
        giveOrDrop(player, returnedStack);
        return true;
    }

    /**
     * An empty stack always counts as allowed, so taking a part off is never blocked by this
     * check.
     */
    public static boolean isAllowedMaltruantPartForSlot(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_()) {
            return true;
        }
        return isMaltruantPartForSlot(stack, slot);
    }

    public static boolean isAnyMaltruantEquipmentPart(ItemStack stack) {
        return isMaltruantKey(stack)
                || isMaltruantPartII(stack)
                || isMaltruantPartI(stack)
                || isMaltruantFeetPart(stack);
    }

    /**
     * The feet slot accepts two different blocks, and the hand slots never match.
     */
    public static boolean isMaltruantPartForSlot(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_()) {
            return false;
        }
        return switch (slot) {
            case HEAD -> isMaltruantKey(stack);
            case CHEST -> isMaltruantPartII(stack);
            case LEGS -> isMaltruantPartI(stack);
            case FEET -> isMaltruantFeetPart(stack);
            default -> false;
        };
    }

    public static boolean isArmorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD
                || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS
                || slot == EquipmentSlot.FEET;
    }

    /**
     * Either the tag or the uniform property alone is enough to mark the 10k form.
     */
    private static boolean isTenKForm(Player player) {
        return player.m_19880_().contains(CLOCKWORK_10K_TAG)
                || TEN_K_UNIFORM.equals(PalladiumIntegration.getPropertyString(player, UNIFORM_PROPERTY));
    }

    private static boolean isKnownIncompatibleMaltruantForm(Player player) {
        return PalladiumIntegration.hasPower(player, CHRONOSAPIEN_UPGRADE_POWER)
                || isTenKForm(player)
                || player.m_19880_().contains(CLOCKWORK_UPGRADE_TAG)
                || player.m_19880_().contains(CLOCKWORK_TECHNOBUBBLE_TAG)
                || player.m_19880_().contains(CLOCKWORK_SELF_UPGRADE_TAG);
    }

    public static boolean isMaltruantKey(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(BlockRegistry.MALTRUANT_KEY_BLOCK.get().m_5456_());
    }

    public static boolean isMaltruantPartII(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(BlockRegistry.MALTRUANT_PARTII_BLOCK.get().m_5456_());
    }

    public static boolean isMaltruantPartI(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(BlockRegistry.MALTRUANT_PARTI_BLOCK.get().m_5456_());
    }

    public static boolean isMaltruantFeetPart(ItemStack stack) {
        return !stack.m_41619_()
                && (stack.m_150930_(BlockRegistry.MALTRUANT_GEAR_BLOCK.get().m_5456_())
                || stack.m_150930_(BlockRegistry.MALTRUANT_HEX_BLOCK.get().m_5456_()));
    }

    /**
     * Copies the stack before setting the slot to the empty stack, then hands the copy to the
     * player.
     */
    private static void returnEquippedStack(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
        ItemStack returnedStack = stack.m_41777_();
        player.m_8061_(slot, ItemStack.f_41583_);
        giveOrDrop(player, returnedStack);
    }

    /**
     * Inserting into the inventory shrinks remainingStack by the amount that fits, and whatever is
     * left is dropped. A single part with a full inventory stays at count 1 and lands on the
     * ground. Both the inventory menu and the open container broadcast their changes so the client
     * sees the move.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        ItemStack remainingStack = stack.m_41777_();
        player.m_150109_().m_36054_(remainingStack);
        if (!remainingStack.m_41619_()) {
            player.m_36176_(remainingStack, false);
        }
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.f_36096_.m_38946_();
    }

    /**
     * On the first sync the worn stack has no ID, so the copy gets a fresh UUID and replaces the
     * worn stack. From then on the worn stack and its backup share that ID. On later syncs the IDs
     * already match, so the slot is not rewritten.
     */
    private static void storeMaltruantEquipmentBackup(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
        ItemStack backupStack = stack.m_41777_();
        String trackingId = getOrCreateTrackingId(backupStack);
        if (!trackingId.equals(getTrackingId(stack))) {
            player.m_8061_(slot, backupStack.m_41777_());
        }

        CompoundTag backupTag = new CompoundTag();
        backupTag.m_128365_(MALTRUANT_EQUIPMENT_BACKUP_STACK_KEY, backupStack.m_41739_(new CompoundTag()));
        backupTag.m_128359_(MALTRUANT_EQUIPMENT_BACKUP_ID_KEY, trackingId);
        player.getPersistentData().m_128365_(maltruantEquipmentBackupKey(slot), backupTag);
    }

    /**
     * Whenever the key exists it is removed, and true is returned only when a non-empty stack was
     * handed back. A blank ID skips the search, so the backup is restored.
     */
    private static boolean restoreMissingMaltruantEquipmentBackup(ServerPlayer player, EquipmentSlot slot) {
        CompoundTag persistentData = player.getPersistentData();
        String backupKey = maltruantEquipmentBackupKey(slot);
        if (!persistentData.m_128441_(backupKey)) {
            return false;
        }

        CompoundTag backupTag = persistentData.m_128469_(backupKey);
        String trackingId = backupTag.m_128461_(MALTRUANT_EQUIPMENT_BACKUP_ID_KEY);
        if (!trackingId.isBlank() && hasTrackedStack(player, trackingId)) {
            persistentData.m_128473_(backupKey);
            return false;
        }

        // An empty backup compound loads as an empty stack, which is discarded below.
        ItemStack backupStack = ItemStack.m_41712_(backupTag.m_128469_(MALTRUANT_EQUIPMENT_BACKUP_STACK_KEY));
        persistentData.m_128473_(backupKey);
        if (backupStack.m_41619_()) {
            return false;
        }

        // Stripping the ID means the returned item no longer matches any later backup.
        // removeTrackingId also drops a now-empty tag, leaving the stack with no tag at all.
        removeTrackingId(backupStack);
        giveOrDrop(player, backupStack);
        return true;
    }

    /**
     * Keeps the backup unless a stack carrying its ID can still be found on the player.
     */
    private static void clearMaltruantEquipmentBackupIfTrackedStackExists(ServerPlayer player, EquipmentSlot slot) {
        CompoundTag persistentData = player.getPersistentData();
        String backupKey = maltruantEquipmentBackupKey(slot);
        if (!persistentData.m_128441_(backupKey)) {
            return;
        }

        String trackingId = persistentData.m_128469_(backupKey).m_128461_(MALTRUANT_EQUIPMENT_BACKUP_ID_KEY);
        if (!trackingId.isBlank() && hasTrackedStack(player, trackingId)) {
            persistentData.m_128473_(backupKey);
        }
    }

    private static void clearMaltruantEquipmentBackup(ServerPlayer player, EquipmentSlot slot) {
        player.getPersistentData().m_128473_(maltruantEquipmentBackupKey(slot));
    }

    /**
     * Creates the stack's tag if it is missing, so this call changes the stack it is given.
     */
    private static String getOrCreateTrackingId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(MALTRUANT_EQUIPMENT_TRACKING_ID_KEY)) {
            tag.m_128359_(MALTRUANT_EQUIPMENT_TRACKING_ID_KEY, UUID.randomUUID().toString());
        }
        return tag.m_128461_(MALTRUANT_EQUIPMENT_TRACKING_ID_KEY);
    }

    /**
     * Returns an empty string when the stack has no tag or no ID. Callers check for a blank ID
     * before searching with it.
     */
    private static String getTrackingId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(MALTRUANT_EQUIPMENT_TRACKING_ID_KEY);
    }

    private static void removeTrackingId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        tag.m_128473_(MALTRUANT_EQUIPMENT_TRACKING_ID_KEY);
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    /**
     * Scans main inventory, armor and offhand, then the cursor stack of the open container and of
     * the inventory menu, so a part held on the mouse still counts as present.
     */
    private static boolean hasTrackedStack(ServerPlayer player, String trackingId) {
        for (ItemStack inventoryStack : player.m_150109_().f_35974_) {
            if (trackingId.equals(getTrackingId(inventoryStack))) {
                return true;
            }
        }
        for (ItemStack armorStack : player.m_150109_().f_35975_) {
            if (trackingId.equals(getTrackingId(armorStack))) {
                return true;
            }
        }
        for (ItemStack offhandStack : player.m_150109_().f_35976_) {
            if (trackingId.equals(getTrackingId(offhandStack))) {
                return true;
            }
        }
        return trackingId.equals(getTrackingId(player.f_36096_.m_142621_()))
                || trackingId.equals(getTrackingId(player.f_36095_.m_142621_()));
    }

    /**
     * For example, the HEAD slot's name "head" gives the key Chrono_MaltruantEquipmentBackup_head.
     */
    private static String maltruantEquipmentBackupKey(EquipmentSlot slot) {
        return MALTRUANT_EQUIPMENT_BACKUP_PREFIX + slot.m_20751_();
    }
}
