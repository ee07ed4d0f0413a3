/*
 * Lets a qualifying player wear the Maltruant key in the HEAD slot by using it from the hand.
 * canEquip combines the HEAD slot check with isMaltruantKey and isMaltruantCompatibleChronosapien,
 * and m_7203_ reuses it before moving one key into HEAD and handing back the previous head item.
 * The move and the call to rememberMaltruantEquipmentSlot happen only when level.f_46443_ is
 * false.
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

public class MaltruantKeyBlockItem extends BlockRegistry.TooltipBlockItem {
    public MaltruantKeyBlockItem(net.minecraft.world.level.block.Block block, String tooltipKey, boolean unique) {
        super(block, tooltipKey, unique);
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.HEAD;
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        // The slot check short-circuits first. The stack is also tested with isMaltruantKey, so a
        // different item passed in with HEAD is refused.
        return slot == EquipmentSlot.HEAD
                && ChronosapienEquipmentRules.isMaltruantKey(stack)
                && ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // Anything failing the gate, such as a player rejected by
        // isMaltruantCompatibleChronosapien, gets the superclass m_7203_ result untouched.
        if (!canEquip(heldStack, EquipmentSlot.HEAD, player)) {
            return super.m_7203_(level, player, hand);
        }
        ItemStack headStack = player.m_6844_(EquipmentSlot.HEAD);
        // A key already in HEAD stops the swap, so repeated use never stacks or replaces keys.
        if (ChronosapienEquipmentRules.isMaltruantKey(headStack)) {
            return InteractionResultHolder.m_19098_(heldStack);
        }
        if (!level.f_46443_) {
            // One key is split off: equipStack from m_41777_ with m_41764_(1), and heldStack with
            // m_41774_(1). Holding 4 with a hat worn leaves 3 in hand and the hat in the
            // inventory. Holding 1 empties the hand, which then receives the hat.
            ItemStack equipStack = heldStack.m_41777_();
            equipStack.m_41764_(1);
            heldStack.m_41774_(1);
            player.m_8061_(EquipmentSlot.HEAD, equipStack);
            // Kept immediately after m_8061_ on this branch, so HEAD is recorded only when a key
            // really went there.
            ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, EquipmentSlot.HEAD);
            // headStack still refers to the item worn before the overwrite, and this block is its
            // only way back to the player.
            if (!headStack.m_41619_()) {
                if (heldStack.m_41619_()) {
                    player.m_21008_(hand, headStack);
                } else {
                    player.m_150109_().m_150079_(headStack);
                }
            }
        }
        // The hand is re-read because it may now hold the old head item rather than the remaining
        // keys.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
