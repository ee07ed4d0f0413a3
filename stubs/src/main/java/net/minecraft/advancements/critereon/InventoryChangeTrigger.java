// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger {
  public static class TriggerInstance extends AbstractCriterionTriggerInstance {
    private final List<Item> items;

    public TriggerInstance(List<Item> items) {
      super(new ResourceLocation("inventory_changed"));
      // Only the items are kept, while Minecraft's instance also holds player and slot-count
      // conditions, which are never written here.
      this.items = items;
    }

    @Override
    public JsonObject standinConditions() {
      JsonArray predicates = new JsonArray();
      for (Item item : items) {
        JsonObject predicate = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
        predicate.add("items", ids);
        predicates.add(predicate);
      }
      JsonObject json = new JsonObject();
      json.add("items", predicates);
      return json;
    }

    public static TriggerInstance m_43199_(ItemLike... items) {
      List<Item> list = new ArrayList<>();
      for (ItemLike item : items) list.add(item.m_5456_());
      return new TriggerInstance(list);
    }
  }
}
