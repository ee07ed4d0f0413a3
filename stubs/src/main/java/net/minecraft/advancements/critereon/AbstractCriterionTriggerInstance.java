// Stand-in for Minecraft's AbstractCriterionTriggerInstance: a condition tied to a trigger id.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractCriterionTriggerInstance implements CriterionTriggerInstance {
  private final ResourceLocation criterion;

  protected AbstractCriterionTriggerInstance(ResourceLocation criterion) {
    this.criterion = criterion;
  }

  @Override
  public ResourceLocation m_7294_() {
    return criterion;
  }

  // For the stand-in host's data run: the trigger's conditions as plain JSON (empty when none).
  public JsonObject standinConditions() {
    return new JsonObject();
  }

  @Override
  public String toString() {
    return "AbstractCriterionInstance{criterion=" + criterion + "}";
  }
}
