// Stand-in for Minecraft's net.minecraft.tags.BlockTags: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
  private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));

  public static final TagKey<Block> f_13090_ = create("planks");
  public static final TagKey<Block> f_13092_ = create("wooden_buttons");
  public static final TagKey<Block> f_13095_ = create("wooden_doors");
  public static final TagKey<Block> f_13096_ = create("wooden_stairs");
  public static final TagKey<Block> f_13097_ = create("wooden_slabs");
  public static final TagKey<Block> f_13098_ = create("wooden_fences");
  public static final TagKey<Block> f_13100_ = create("wooden_pressure_plates");
  public static final TagKey<Block> f_13102_ = create("wooden_trapdoors");
  public static final TagKey<Block> f_13104_ = create("saplings");
  public static final TagKey<Block> f_13106_ = create("logs");
  public static final TagKey<Block> f_13035_ = create("leaves");
  public static final TagKey<Block> f_13041_ = create("flowers");
  public static final TagKey<Block> f_13069_ = create("dragon_immune");
  public static final TagKey<Block> f_13070_ = create("wither_immune");

  private BlockTags() {
  }

  private static TagKey<Block> create(String name) {
    return TagKey.m_203882_(BLOCK, new ResourceLocation(name));
  }
}
