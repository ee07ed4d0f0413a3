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

public class MaltruantPartIBlockItem extends BlockRegistry.TooltipBlockItem {
    public MaltruantPartIBlockItem(net.minecraft.world.level.block.Block block, String tooltipKey, boolean unique) {
        super(block, tooltipKey, unique);
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.LEGS;
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        // The slot must be LEGS, the stack must pass isMaltruantPartI and the entity must pass the
        // compatibility check, all three together.
        return slot == EquipmentSlot.LEGS
                && ChronosapienEquipmentRules.isMaltruantPartI(stack)
                && ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // The held stack is checked against LEGS explicitly. On failure the superclass m_7203_
        // result is returned as is.
        if (!canEquip(heldStack, EquipmentSlot.LEGS, player)) {
            return super.m_7203_(level, player, hand);
        }
        ItemStack legStack = player.m_6844_(EquipmentSlot.LEGS);
        if (ChronosapienEquipmentRules.isMaltruantPartI(legStack)) {
            return InteractionResultHolder.m_19098_(heldStack);
        }
        if (!level.f_46443_) {
            // Only one item leaves the hand: equipStack is m_41777_ narrowed by m_41764_(1), and
            // heldStack takes m_41774_(1). Holding 2 with leggings worn leaves 1 in hand and sends
            // the leggings to the inventory. Holding 1 puts them back into that hand.
            ItemStack equipStack = heldStack.m_41777_();
            equipStack.m_41764_(1);
            heldStack.m_41774_(1);
            player.m_8061_(EquipmentSlot.LEGS, equipStack);
            // Sits after the slot write and inside the same branch, so LEGS is remembered only for
            // an actual equip.
            ChronosapienEquipmentRules.rememberMaltruantEquipmentSlot(player, EquipmentSlot.LEGS);
            // legStack was captured before m_8061_ and is the only remaining reference to the old
            // leg item.
            if (!legStack.m_41619_()) {
                if (heldStack.m_41619_()) {
                    player.m_21008_(hand, legStack);
                } else {
                    player.m_150109_().m_150079_(legStack);
                }
            }
        }
        // Re-reading the hand reflects whichever stack is there now, possibly the returned leg
        // item.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
