// Stand-in for Minecraft's net.minecraft.advancements.critereon.EntityPredicate: matches an entity
// (only the entity type condition is modelled).
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.world.entity.EntityType;

public class EntityPredicate {
  private final EntityType<?> type;

  private EntityPredicate(EntityType<?> type) {
    this.type = type;
  }

  // For the stand-in host's data run: the predicate as plain JSON (empty when it matches any entity).
  public JsonObject standinToJson() {
    JsonObject json = new JsonObject();
    if (type != null) {
      Object id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
      json.addProperty("type", String.valueOf(id != null ? id : EntityType.m_20613_(type)));
    }
    return json;
  }

  public static class Builder {
    private EntityType<?> type;

    public static Builder m_36633_() {
      return new Builder();
    }

    public Builder m_36636_(EntityType<?> type) {
      this.type = type;
      return this;
    }

    public EntityPredicate m_36662_() {
      return new EntityPredicate(type);
    }
  }
}
