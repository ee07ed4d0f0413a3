/*
 * Lets a qualifying player wear Maltruant Part II in the CHEST slot by using it from the hand.
 * canEquip requires the CHEST slot, isMaltruantPartII and isMaltruantCompatibleChronosapien.
 * m_7203_ calls canEquip with the held stack before moving one item into CHEST and handing the
 * displaced chest item back. The move, and the matching rememberMaltruantEquipmentSlot call, run
 * only when level.f_46443_ is false.
 */
package chrono.item;

import chrono.block.BlockRegistry;
import chrono.event.ChronosapienEquipmentRules;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MaltruantPartIIBlockItem extends BlockRegistry.TooltipBlockItem {
    public MaltruantPartIIBlockItem(net.minecraft.world.level.block.Block block, String tooltipKey, boolean unique) {
        super(block, tooltipKey, unique);
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.CHEST;
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        // All three conditions must hold, and the slot comparison short-circuits first. A stack of
        // some other item with CHEST still fails the isMaltruantPartII test.
        return slot == EquipmentSlot.CHEST
                && ChronosapienEquipmentRules.isMaltruantPartII(stack)
                && ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // Failing the gate, for example a player not accepted as a compatible Chronosapien, yields
        // the superclass m_7203_ result with nothing changed here.
        if (!canEquip(heldStack, EquipmentSlot.CHEST, player)) {
            return super.m_7203_(level, player, hand);
        }
        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        // When CHEST already holds Part II the call returns at once, so a second Part II cannot
        // displace the first.
        if (ChronosapienEquipmentRules.isMaltruantPartII(chestStack)) {
            return InteractionResultHolder.m_19098_(heldStack);
        }
        if (!level.f_46443_) {
            // A single item is equipped: equipStack from m_41777_ with m_41764_(1), while
            // heldStack takes m_41774_(1). With 5 held and a chestplate worn, 4 stay in hand and
            // the chestplate goes to the inventory. With 1 held, the emptied hand receives the
            // chestplate.
            ItemStack equipStack = heldStack.m_41777_();
            equipStack.m_41764_(1);
            heldStack.m_41774_(1);
            player.m_8061_(EquipmentSlot.CHEST, equipStack);
            // Reached only after a real slot write, so CHEST is recorded just when Part II was
            // placed there.
            ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, EquipmentSlot.CHEST);
            // chestStack still points at the item worn before m_8061_, and it has to be returned
            // here to stay with the player.
            if (!chestStack.m_41619_()) {
                if (heldStack.m_41619_()) {
                    player.m_21008_(hand, chestStack);
                } else {
                    player.m_150109_().m_150079_(chestStack);
                }
            }
        }
        // The hand is read again, since after the swap it can hold the old chest item instead of
        // leftover parts.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
