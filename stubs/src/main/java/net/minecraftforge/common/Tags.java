// Stand-in for Forge's net.minecraftforge.common.Tags: the forge: common tags.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Tags {
  public static class Blocks {
    public static final TagKey<Block> BOOKSHELVES = tag("bookshelves");
    public static final TagKey<Block> ORES = tag("ores");

    private static TagKey<Block> tag(String name) {
      return TagKey.m_203882_(ForgeRegistries.BLOCKS.getRegistryKey(), new ResourceLocation("forge", name));
    }
  }
}
