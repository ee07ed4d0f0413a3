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
}
