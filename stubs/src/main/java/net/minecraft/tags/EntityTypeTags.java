// Stand-in for Minecraft's net.minecraft.tags.EntityTypeTags: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public interface EntityTypeTags {
  TagKey<EntityType<?>> f_13120_ = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("entity_type")), new ResourceLocation("skeletons"));
}
