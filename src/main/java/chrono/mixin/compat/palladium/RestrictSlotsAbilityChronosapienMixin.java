/*
 * Replaces the tick of Palladium's RestrictSlotsAbility when the holder's power is
 * chrono_machina:chronosapien, so permitted Maltruant parts may stay in the restricted slots. A
 * slot keeps its items if it is an armor slot and every item passes canEquipInChronosapienSlot.
 * Otherwise the slot is cleared and each non-empty item goes to
 * returnRestrictedMaltruantEquipment, being dropped only when that returns false. Other powers,
 * disabled abilities and levels with f_46443_ set run the original tick.
 */
package chrono.mixin.compat.palladium;

import chrono.event.ChronosapienEquipmentRules;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.RestrictSlotsAbility;
import net.threetag.palladium.util.PlayerSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = RestrictSlotsAbility.class, remap = false)
public abstract class RestrictSlotsAbilityChronosapienMixin {
    @Unique
    private static final ResourceLocation CHRONO$CHRONOSAPIEN_POWER = new ResourceLocation("chrono_machina", "chronosapien");

    @Shadow(remap = false)
    public abstract void drop(LivingEntity entity, ItemStack stack, PlayerSlot playerSlot);

    /**
     * require = 0 means a failed match for this injection does not stop loading.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 0)
    private void chrono$allowMaltruantPartsInChronosapienSlots(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled, CallbackInfo ci) {
        if (!enabled || entity.m_9236_().f_46443_ || !chrono$isChronosapienRestriction(holder)) {
            return;
        }

        List<PlayerSlot> slots = instance.getProperty(RestrictSlotsAbility.SLOTS);
        for (PlayerSlot playerSlot : slots) {
            // The items are read before clearing so the loop still holds them afterwards.
            List<ItemStack> items = playerSlot.getItems(entity);
            if (chrono$allItemsAllowed(entity, playerSlot, items)) {
                continue;
            }

            playerSlot.clear(entity);

            EquipmentSlot equipmentSlot = playerSlot.getEquipmentSlot();
            for (ItemStack stack : items) {
                if (stack.m_41619_()) {
                    continue;
                }
                if (!ChronosapienEquipmentRules.returnRestrictedMaltruantEquipment(entity, equipmentSlot, stack)) {
                    this.drop(entity, stack, playerSlot);
                }
            }
        }

        // The original is cancelled only after all slots are processed, so it never also runs for
        // this power.
        ci.cancel();
    }

    @Unique
    private static boolean chrono$isChronosapienRestriction(IPowerHolder holder) {
        return holder != null
                && holder.getPower() != null
                && CHRONO$CHRONOSAPIEN_POWER.equals(holder.getPower().getId());
    }

    @Unique
    private static boolean chrono$allItemsAllowed(LivingEntity entity, PlayerSlot playerSlot, List<ItemStack> items) {
        EquipmentSlot equipmentSlot = playerSlot.getEquipmentSlot();
        // Non-armor slots never count as allowed, so they are always cleared. An armor slot with
        // an empty item list counts as allowed.
        if (!ChronosapienEquipmentRules.isArmorSlot(equipmentSlot)) {
            return false;
        }

        for (ItemStack stack : items) {
            if (!ChronosapienEquipmentRules.canEquipInChronosapienSlot(stack, equipmentSlot, entity)) {
                return false;
            }
        }
        return true;
    }
}
