/*
 * Applies the same Maltruant placement rules to vanilla's anonymous armor slot in the player
 * inventory menu. Both injections run at the head of the vanilla method. An index that is not an
 * armor slot, or a container that is not an Inventory, leaves vanilla behaviour unchanged.
 * Otherwise the rules may force the mayPlace result or cancel setByPlayer.
 */
package chrono.mixin.compat.palladium;

import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.inventory.InventoryMenu$1")
public abstract class InventoryMenuArmorSlotMixin extends Slot {
    private InventoryMenuArmorSlotMixin(Inventory inventory, int slot, int x, int y) {
        super(inventory, slot, x, y);
    }

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void chrono$mayPlaceMaltruantPart(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        EquipmentSlot equipmentSlot = chrono$getEquipmentSlot();
        if (equipmentSlot == null) {
            return;
        }

        if (!(this.f_40218_ instanceof Inventory inventory)) {
            return;
        }

        Player player = inventory.f_35978_;
        // A permitted non-empty part returns true at once, and other Maltruant parts return false.
        // All remaining stacks fall through to vanilla's own check.
        if (!stack.m_41619_()
                && ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(stack, equipmentSlot, player)) {
            cir.setReturnValue(true);
            return;
        }

        if (ChronosapienEquipmentRules.isAnyMaltruantEquipmentPart(stack)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "setByPlayer", at = @At("HEAD"), cancellable = true)
    private void chrono$setMaltruantPartByPlayer(ItemStack stack, CallbackInfo ci) {
        EquipmentSlot equipmentSlot = chrono$getEquipmentSlot();
        if (equipmentSlot == null || !(this.f_40218_ instanceof Inventory inventory)) {
            return;
        }

        // Only disallowed Maltruant parts are blocked, and the slot keeps what it held before.
        if (ChronosapienEquipmentRules.isAnyMaltruantEquipmentPart(stack)
                && !ChronosapienEquipmentRules.canStartMaltruantEquipFromMenu(stack, equipmentSlot, inventory.f_35978_)) {
            ci.cancel();
        }
    }

    @Unique
    private EquipmentSlot chrono$getEquipmentSlot() {
        // This uses the same mapping as the Palladium wrapper mixin: container index 36 is FEET up
        // to 39 for HEAD, and anything else is null.
        return switch (this.m_150661_()) {
            case 36 -> EquipmentSlot.FEET;
            case 37 -> EquipmentSlot.LEGS;
            case 38 -> EquipmentSlot.CHEST;
            case 39 -> EquipmentSlot.HEAD;
            default -> null;
        };
    }
}
