// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
  public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
  private ItemStack carried = ItemStack.f_41583_;

  protected Slot m_38897_(Slot slot) {
    f_38839_.add(slot);
    return slot;
  }

  public ItemStack m_142621_() {
    return carried;
  }

  public void m_142503_(ItemStack stack) {
    this.carried = stack;
  }

  /**
   * Sends nothing here; Minecraft's version syncs changed slots to the menu's listeners.
   */
  public void m_38946_() {
  }

  public void m_6199_(Container container) {
  }
}
