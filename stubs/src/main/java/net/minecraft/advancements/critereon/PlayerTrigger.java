// Stand-in for Minecraft's net.minecraft.advancements.critereon.PlayerTrigger (e.g. "tick").
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

public class PlayerTrigger {
  public static class TriggerInstance extends AbstractCriterionTriggerInstance {
    public TriggerInstance(ResourceLocation criterion) {
      super(criterion);
    }

    public static TriggerInstance m_272050_() {
      return new TriggerInstance(new ResourceLocation("tick"));
    }
  }
}
