// Stand-in for Minecraft's net.minecraft.advancements.critereon.KilledTrigger.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public class KilledTrigger {
  public static class TriggerInstance extends AbstractCriterionTriggerInstance {
    private final EntityPredicate entityPredicate;

    public TriggerInstance(ResourceLocation criterion, EntityPredicate entityPredicate) {
      super(criterion);
      // No killing-blow condition is kept, unlike Minecraft's instance, so only the killed-entity
      // predicate reaches the JSON.
      this.entityPredicate = entityPredicate;
    }

    @Override
    public JsonObject standinConditions() {
      JsonObject json = new JsonObject();
      JsonObject predicate = entityPredicate.standinToJson();
      if (predicate.size() > 0) {
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "minecraft:entity_properties");
        condition.addProperty("entity", "this");
        condition.add("predicate", predicate);
        JsonArray list = new JsonArray();
        list.add(condition);
        json.add("entity", list);
      }
      return json;
    }

    public static TriggerInstance m_48134_(EntityPredicate.Builder entity) {
      return new TriggerInstance(new ResourceLocation("player_killed_entity"), entity.m_36662_());
    }
  }
}
