// Stand-in for Minecraft's AbstractCriterionTriggerInstance: a condition tied to a trigger id.
package net.minecraft.advancements.critereon;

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

  @Override
  public String toString() {
    return "AbstractCriterionInstance{criterion=" + criterion + "}";
  }
}
