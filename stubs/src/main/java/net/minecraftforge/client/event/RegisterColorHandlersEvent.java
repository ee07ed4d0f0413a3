// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent: mod-bus event to register tint handlers.
// An item colour is a ToIntBiFunction<ItemStack, Integer> (stack, tint index) here (ItemColor is absent from the stand-in Minecraft).
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.function.ToIntBiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
  public static class Item extends RegisterColorHandlersEvent {
    private final Map<ItemLike, ToIntBiFunction<ItemStack, Integer>> itemColors;

    public Item(Map<ItemLike, ToIntBiFunction<ItemStack, Integer>> itemColors) {
      this.itemColors = itemColors;
    }

    public void register(ToIntBiFunction<ItemStack, Integer> itemColor, ItemLike... items) {
      for (ItemLike item : items) {
        itemColors.put(item, itemColor);
      }
    }
  }
}
