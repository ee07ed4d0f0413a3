// Stand-in for Minecraft's net.minecraft.core.registries.Registries: only what the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;

public class Registries {
  public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
  public static final ResourceKey<Registry<DamageType>> f_268580_ = key("damage_type");
  public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
  public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");

  private static <T> ResourceKey<Registry<T>> key(String name) {
    return ResourceKey.m_135788_(new ResourceLocation(name));
  }
}
