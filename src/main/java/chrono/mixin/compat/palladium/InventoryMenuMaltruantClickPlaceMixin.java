/*
 * Intercepts plain clicks on the player inventory menu's armor slots while the cursor holds a
 * Maltruant part. If the rules permit the part, one item goes into an empty armor slot, the slot
 * is recorded through rememberMaltruantEquipmentSlot, and the click is consumed. A forbidden part
 * makes the click do nothing, and every other case falls through to vanilla click handling.
 */
package chrono.mixin.compat.palladium;

import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class InventoryMenuMaltruantClickPlaceMixin {
    @Shadow @Final public NonNullList<Slot> f_38839_;

    @Shadow public abstract net.minecraft.world.item.ItemStack m_142621_();

    @Shadow public abstract void m_142503_(net.minecraft.world.item.ItemStack stack);

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void chrono$placeMaltruantPartFromCursor(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // The mixin applies to every container menu, so any menu other than the player inventory
        // menu is left alone.
        if (!((Object) this instanceof InventoryMenu)) {
            return;
        }

        // Only PICKUP clicks with button 0 or 1 are handled, and both buttons place exactly one
        // item.
        if (clickType != ClickType.PICKUP || (button != 0 && button != 1)) {
            return;
        }
        if (slotId < 0 || slotId >= this.f_38839_.size()) {
            return;
        }

        EquipmentSlot equipmentSlot = chrono$getArmorSlot(slotId);
        if (equipmentSlot == null) {
            return;
        }

        net.minecraft.world.item.ItemStack carried = this.m_142621_();
        if (carried.m_41619_()) {
            return;
        }

        // A forbidden part cancels the whole click, so it is neither placed nor swapped. Stacks
        // that fail the rule but are not parts go to vanilla.
        if (!ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(carried, equipmentSlot, player)) {
            if (ChronosapienEquipmentRules.isAnyMaltruantEquipmentPart(carried)) {
                ci.cancel();
            }
            return;
        }

        Slot targetSlot = this.f_38839_.get(slotId);
        // An occupied armor slot is left to vanilla, so this path never overwrites an equipped
        // item.
        if (targetSlot.m_6657_()) {
            return;
        }

        // The cursor stack is copied twice: one copy is cut to a single item for the slot and the
        // other is reduced by one for the cursor. For example, 3 carried gives 1 equipped and 2
        // left, while 1 carried leaves an empty remainder that is replaced by the empty-stack
        // constant.
        net.minecraft.world.item.ItemStack equipped = carried.m_41777_();
        equipped.m_41764_(1);

        net.minecraft.world.item.ItemStack remaining = carried.m_41777_();
        remaining.m_41774_(1);

        targetSlot.m_269060_(equipped);
        targetSlot.m_6654_();
        ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, equipmentSlot);
        this.m_142503_(remaining.m_41619_() ? net.minecraft.world.item.ItemStack.f_41583_ : remaining);

        ci.cancel();
    }

    @Unique
    private static EquipmentSlot chrono$getArmorSlot(int slotId) {
        // Here the armor slots are menu indices 5 to 8, with HEAD first, unlike the container
        // indices 36 to 39 that the slot mixins use.
        return switch (slotId) {
            case 5 -> EquipmentSlot.HEAD;
            case 6 -> EquipmentSlot.CHEST;
            case 7 -> EquipmentSlot.LEGS;
            case 8 -> EquipmentSlot.FEET;
            default -> null;
        };
    }
}
