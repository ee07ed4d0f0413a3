// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent: mod-bus event to register tint handlers.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
  public static class Item extends RegisterColorHandlersEvent {
    private final Map<ItemLike, ItemColor> itemColors;

    public Item(Map<ItemLike, ItemColor> itemColors) {
      this.itemColors = itemColors;
    }

    public void register(ItemColor itemColor, ItemLike... items) {
      for (ItemLike item : items) {
        // Keys by the ItemLike as passed, while Minecraft keys by its asItem() result.
        itemColors.put(item, itemColor);
      }
    }
  }
}
