// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance: one criterion's condition.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public interface CriterionTriggerInstance {
  ResourceLocation m_7294_();
}
