// Stand-in for Forge's net.minecraftforge.event.BuildCreativeModeTabContentsEvent: mod-bus event to fill a creative tab.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/**
 * This stub, unlike Forge's, does not implement CreativeModeTab.Output; each stack is just
 * appended.
 */
public class BuildCreativeModeTabContentsEvent extends Event {
  private final CreativeModeTab tab;
  private final List<ItemStack> entries;

  public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, List<ItemStack> entries) {
    this.tab = tab;
    this.entries = entries;
  }

  public CreativeModeTab getTab() {
    return tab;
  }

  // CreativeModeTab.Output.accept(ItemStack)
  public void m_246342_(ItemStack stack) {
    entries.add(stack);
  }

  // CreativeModeTab.Output.accept(ItemLike)
  public void m_246326_(ItemLike item) {
    m_246342_(new ItemStack(item));
  }
}
