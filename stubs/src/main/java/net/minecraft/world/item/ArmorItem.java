// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
  private final EquipmentSlot slot;

  // The real constructor takes an ArmorMaterial and ArmorItem.Type, which the mod never names.
  protected ArmorItem(EquipmentSlot slot, Item.Properties properties) {
    super(properties);
    this.slot = slot;
  }

  public EquipmentSlot m_40402_() {
    return slot;
  }

  // use: swaps the held piece with what is worn in its slot (Equipable.swapWithEquipmentSlot).
  @Override
  public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level,
      net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
    ItemStack held = player.m_21120_(hand);
    ItemStack worn = player.m_6844_(slot);
    if (!worn.m_41619_() && ItemStack.m_150942_(held, worn)) return net.minecraft.world.InteractionResultHolder.m_19100_(held);
    player.m_8061_(slot, held.m_41777_());
    return net.minecraft.world.InteractionResultHolder.m_19092_(worn.m_41619_() ? ItemStack.f_41583_ : worn.m_41777_(), level.f_46443_);
  }
}
