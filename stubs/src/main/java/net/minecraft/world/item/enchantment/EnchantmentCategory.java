// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentCategory: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.Item;

public enum EnchantmentCategory {
  WEAPON;

  public boolean m_7454_(Item item) {
    // The real WEAPON category accepts swords; no sword item class is stood in here.
    return false;
  }
}
