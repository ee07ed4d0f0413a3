// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger {
  public static class TriggerInstance extends AbstractCriterionTriggerInstance {
    private final List<Item> items;

    public TriggerInstance(List<Item> items) {
      super(new ResourceLocation("inventory_changed"));
      this.items = items;
    }

    public static TriggerInstance m_43199_(ItemLike... items) {
      List<Item> list = new ArrayList<>();
      for (ItemLike item : items) list.add(item.m_5456_());
      return new TriggerInstance(list);
    }
  }
}
