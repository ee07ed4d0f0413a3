// Stand-in for Minecraft's net.minecraft.advancements.critereon.KilledTrigger.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

public class KilledTrigger {
  public static class TriggerInstance extends AbstractCriterionTriggerInstance {
    private final EntityPredicate entityPredicate;

    public TriggerInstance(ResourceLocation criterion, EntityPredicate entityPredicate) {
      super(criterion);
      this.entityPredicate = entityPredicate;
    }

    public static TriggerInstance m_48134_(EntityPredicate.Builder entity) {
      return new TriggerInstance(new ResourceLocation("player_killed_entity"), entity.m_36662_());
    }
  }
}
