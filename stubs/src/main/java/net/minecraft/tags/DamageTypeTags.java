// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
  TagKey<DamageType> f_268524_ = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation("is_projectile"));
}
