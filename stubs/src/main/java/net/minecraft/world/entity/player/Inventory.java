// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
  public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
  public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
  public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
  private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
  public final Player f_35978_;
  public int f_35977_;

  public Inventory(Player player) {
    this.f_35978_ = player;
  }

  public ItemStack m_36056_() {
    return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
  }

  public boolean m_36054_(ItemStack stack) {
    if (stack.m_41619_()) return false;
    // The whole stack goes into the first empty main slot; Minecraft first merges into matching
    // stacks (selected, offhand, then main) and can add part of a stack.
    for (int i = 0; i < f_35974_.size(); i++) {
      if (f_35974_.get(i).m_41619_()) {
        f_35974_.set(i, stack.m_41777_());
        stack.m_41764_(0);
        return true;
      }
    }
    return false;
  }

  public void m_150079_(ItemStack stack) {
    if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
  }

  // tick: each held stack ticks with its index in its own list; the selected hotbar index counts as selected.
  public void m_36068_() {
    for (NonNullList<ItemStack> list : compartments) {
      for (int i = 0; i < list.size(); i++) {
        if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
      }
    }
  }

  @Override
  public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

  @Override
  public ItemStack m_8020_(int slot) {
    for (NonNullList<ItemStack> list : compartments) {
      if (slot < list.size()) return list.get(slot);
      slot -= list.size();
    }
    return ItemStack.f_41583_;
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    for (NonNullList<ItemStack> list : compartments) {
      if (slot < list.size()) {
        list.set(slot, stack);
        return;
      }
      slot -= list.size();
    }
  }

  /**
   * This does nothing, while Minecraft counts the change in timesChanged.
   */
  @Override
  public void m_6596_() {}
}
