/*
 * Handles shift-click moves of Maltruant parts in the player inventory menu, sending each part to
 * the armor slot its kind belongs to. The stack's kind picks an equipment slot, and that slot
 * picks a menu index. If the rules allow it, one item moves into the empty armor slot and the slot
 * is remembered. Non-parts, occupied targets and moves out of the target itself go to vanilla
 * quickMoveStack.
 */
package chrono.mixin.compat.palladium;

import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InventoryMenu.class)
public abstract class InventoryMenuMaltruantQuickMoveMixin {
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void chrono$quickMoveMaltruantPart(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        NonNullList<Slot> slots = ((InventoryMenu) (Object) this).f_38839_;
        if (index < 0 || index >= slots.size()) {
            return;
        }

        Slot sourceSlot = slots.get(index);
        if (!sourceSlot.m_6657_()) {
            return;
        }

        ItemStack sourceStack = sourceSlot.m_7993_();
        EquipmentSlot equipmentSlot = chrono$getMaltruantEquipmentSlot(sourceStack);
        if (equipmentSlot == null) {
            return;
        }

        int targetIndex = chrono$getArmorMenuIndex(equipmentSlot);
        // A shift-click on a part already in its target slot goes to vanilla instead of moving
        // onto itself.
        if (targetIndex < 0 || targetIndex >= slots.size() || index == targetIndex) {
            return;
        }

        // Returning the empty stack ends the move without vanilla running, so a forbidden part
        // stays where it is.
        if (!ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(sourceStack, equipmentSlot, player)) {
            cir.setReturnValue(ItemStack.f_41583_);
            return;
        }

        Slot targetSlot = slots.get(targetIndex);
        if (targetSlot.m_6657_()) {
            return;
        }

        ItemStack original = sourceStack.m_41777_();
        // One item is split off the source: a source of 2 keeps 1, while a source of 1 is emptied
        // and set to the empty-stack constant below.
        ItemStack moved = sourceStack.m_41620_(1);
        targetSlot.m_269060_(moved);
        targetSlot.m_6654_();
        ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, equipmentSlot);

        if (sourceStack.m_41619_()) {
            sourceSlot.m_269060_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        // The returned value is a copy of the source as it was before the split, not the moved
        // item.
        cir.setReturnValue(original);
    }

    @Unique
    private static EquipmentSlot chrono$getMaltruantEquipmentSlot(ItemStack stack) {
        // The checks run HEAD, CHEST, LEGS, FEET, so a stack matching several predicates gets the
        // first matching slot.
        if (ChronosapienEquipmentRules.isMaltruantKey(stack)) {
            return EquipmentSlot.HEAD;
        }
        if (ChronosapienEquipmentRules.isMaltruantPartII(stack)) {
            return EquipmentSlot.CHEST;
        }
        if (ChronosapienEquipmentRules.isMaltruantPartI(stack)) {
            return EquipmentSlot.LEGS;
        }
        if (ChronosapienEquipmentRules.isMaltruantFeetPart(stack)) {
            return EquipmentSlot.FEET;
        }
        return null;
    }

    @Unique
    private static int chrono$getArmorMenuIndex(EquipmentSlot slot) {
        // This is the reverse of the click mixin's mapping. Any other slot gives -1, which the
        // bounds check above rejects.
        return switch (slot) {
            case HEAD -> 5;
            case CHEST -> 6;
            case LEGS -> 7;
            case FEET -> 8;
            default -> -1;
        };
    }
}
