// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
  ResourceKey<DamageType> f_268631_ = key("in_fire");
  ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
  ResourceKey<DamageType> f_268468_ = key("on_fire");
  ResourceKey<DamageType> f_268546_ = key("lava");
  ResourceKey<DamageType> f_268434_ = key("hot_floor");
  ResourceKey<DamageType> f_268612_ = key("in_wall");
  ResourceKey<DamageType> f_268722_ = key("drown");
  ResourceKey<DamageType> f_268671_ = key("fall");
  ResourceKey<DamageType> f_268739_ = key("arrow");
  ResourceKey<DamageType> f_268714_ = key("trident");
  ResourceKey<DamageType> f_268534_ = key("mob_projectile");
  ResourceKey<DamageType> f_286979_ = key("generic_kill");

  private static ResourceKey<DamageType> key(String name) {
    return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
  }
}
