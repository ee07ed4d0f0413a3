/*
 * Lets a qualifying player wear a Maltruant feet part by using it from the hand. getEquipmentSlot
 * reports FEET, and canEquip gates on that slot plus two ChronosapienEquipmentRules checks.
 * m_7203_ reuses canEquip before moving a single item from the held stack into FEET and handing
 * back whatever was worn. That swap runs only when level.f_46443_ is false.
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

public class MaltruantFeetBlockItem extends BlockRegistry.TooltipBlockItem {
    public MaltruantFeetBlockItem(net.minecraft.world.level.block.Block block, String tooltipKey, boolean unique) {
        super(block, tooltipKey, unique);
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.FEET;
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        // All three tests must pass. The slot comparison comes first, so a wrong slot never
        // reaches the rules class, and the stack itself is re-checked rather than assumed to be
        // this item.
        return slot == EquipmentSlot.FEET
                && ChronosapienEquipmentRules.isMaltruantFeetPart(stack)
                && ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // heldStack is tested with FEET through the same gate other callers of canEquip use. A
        // player failing it gets the superclass result unchanged.
        if (!canEquip(heldStack, EquipmentSlot.FEET, player)) {
            return super.m_7203_(level, player, hand);
        }
        ItemStack feetStack = player.m_6844_(EquipmentSlot.FEET);
        // If the worn item already passes isMaltruantFeetPart, nothing is swapped, so a second
        // feet part cannot replace the first this way.
        if (ChronosapienEquipmentRules.isMaltruantFeetPart(feetStack)) {
            return InteractionResultHolder.m_19098_(heldStack);
        }
        if (!level.f_46443_) {
            // Only one item moves: equipStack comes from m_41777_ with m_41764_(1), and heldStack
            // gets m_41774_(1). With 3 held and something worn, 2 stay in hand and the old item
            // goes to the inventory. With 1 held, the hand tests m_41619_ and the old item returns
            // to that hand.
            ItemStack equipStack = heldStack.m_41777_();
            equipStack.m_41764_(1);
            heldStack.m_41774_(1);
            player.m_8061_(EquipmentSlot.FEET, equipStack);
            // Called right after the slot write and only on this branch, so the rules class hears
            // about FEET only when an item was actually placed there.
            ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, EquipmentSlot.FEET);
            // feetStack was read before m_8061_ overwrote the slot, so it still refers to the
            // previously worn item. It must be handed back here or nothing would keep it.
            if (!feetStack.m_41619_()) {
                if (heldStack.m_41619_()) {
                    player.m_21008_(hand, feetStack);
                } else {
                    player.m_150109_().m_150079_(feetStack);
                }
            }
        }
        // The hand is read again instead of reusing heldStack because it may now hold the returned
        // old item.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
