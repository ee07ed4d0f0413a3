/*
 * Takes over the check method m_5857_ on the armor-slot wrapper created by Palladium's
 * container-menu mixin, and guards its setByPlayer, so Maltruant equipment parts follow
 * ChronosapienEquipmentRules instead of the wrapped slot's rules or Palladium's slot restrictions.
 * Both methods first need the wrapped slot's container to be a player Inventory and this slot's
 * index to map to an armor slot. Otherwise m_5857_ defers to the wrapped slot and setByPlayer does
 * nothing.
 */
package chrono.mixin.compat.palladium;

import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.threetag.palladium.power.ability.RestrictSlotsAbility;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.threetag.palladium.mixin.AbstractContainerMenuMixin$1", remap = false)
public abstract class AbstractContainerMenuArmorSlotMixin extends Slot {
    // Wrapped slot captured by the anonymous target class
    @Shadow(remap = false) @Final private Slot val$slot;

    private AbstractContainerMenuArmorSlotMixin(Inventory inventory, int slot, int x, int y) {
        super(inventory, slot, x, y);
    }

    @Override
    @Overwrite(remap = false)
    public boolean m_5857_(ItemStack stack) {
        if (!(this.val$slot.f_40218_ instanceof Inventory inventory)) {
            return this.val$slot.m_5857_(stack);
        }

        EquipmentSlot equipmentSlot = chrono$getEquipmentSlot();
        if (equipmentSlot == null) {
            return this.val$slot.m_5857_(stack);
        }

        // This runs before the part rejection below, so a part the rules permit is accepted even
        // where Palladium restricts the slot; an empty stack never takes this shortcut.
        if (!stack.m_41619_()
                && ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(stack, equipmentSlot, inventory.f_35978_)) {
            return true;
        }
        if (ChronosapienEquipmentRules.isAnyMaltruantEquipmentPart(stack)) {
            return false;
        }
        // Stacks that are not Maltruant parts must pass both the wrapped slot's own check and the
        // owning player's RestrictSlotsAbility restriction.
        return this.val$slot.m_5857_(stack) && !RestrictSlotsAbility.isRestricted(inventory.f_35978_, equipmentSlot);
    }

    @Inject(method = "setByPlayer", at = @At("HEAD"), cancellable = true)
    private void chrono$setMaltruantPartByPlayer(ItemStack stack, CallbackInfo ci) {
        if (!(this.val$slot.f_40218_ instanceof Inventory inventory)) {
            return;
        }

        EquipmentSlot equipmentSlot = chrono$getEquipmentSlot();
        if (equipmentSlot == null) {
            return;
        }

        // Cancelling leaves the slot unchanged when the rules do not permit the part; non-part
        // stacks pass through.
        if (ChronosapienEquipmentRules.isAnyMaltruantEquipmentPart(stack)
                && !ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(stack, equipmentSlot, inventory.f_35978_)) {
            ci.cancel();
        }
    }

    @Unique
    private EquipmentSlot chrono$getEquipmentSlot() {
        // Container indices 36 to 39 run from FEET to HEAD, so 38 gives CHEST; any other index
        // yields null and callers fall back.
        return switch (this.m_150661_()) {
            case 36 -> EquipmentSlot.FEET;
            case 37 -> EquipmentSlot.LEGS;
            case 38 -> EquipmentSlot.CHEST;
            case 39 -> EquipmentSlot.HEAD;
            default -> null;
        };
    }
}
