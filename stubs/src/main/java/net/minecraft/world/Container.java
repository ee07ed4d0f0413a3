// Stand-in for Minecraft's net.minecraft.world.Container: only what the mod uses.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
  /**
   * Defaults here; in Minecraft these methods are abstract.
   */
  default int m_6643_() {
    return 0;
  }

  default ItemStack m_8020_(int slot) {
    return ItemStack.f_41583_;
  }

  default void m_6836_(int slot, ItemStack stack) {
  }

  default void m_6596_() {
  }
}
