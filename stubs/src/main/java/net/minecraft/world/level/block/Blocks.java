// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Unlike the game's Blocks, these fields are created without being registered under any id.
 */
public class Blocks {
  public static final Block f_50016_ = new Block(Properties.m_284310_().m_280170_().m_60910_().m_222994_().m_60996_());   // AIR
  /**
   * No sound type is set here or below, so each keeps the default, unlike the game, which gives
   * these blocks their own sounds.
   */
  public static final Block f_50440_ = new GrassBlock(Properties.m_284310_().m_284180_(MapColor.f_283761_).m_60977_().m_60913_(0.6F, 0.6F)); // GRASS_BLOCK
  public static final Block f_50493_ = new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F));           // DIRT
  public static final Block f_50195_ = new Block(Properties.m_284310_().m_60977_().m_60913_(0.6F, 0.6F)); // MYCELIUM
  public static final Block f_50070_ = new BushBlock(Properties.m_284310_().m_284180_(MapColor.f_283761_).m_60910_().m_60966_()
      .m_278166_(PushReaction.DESTROY));                                                                  // WITHER_ROSE
  public static final Block f_50143_ = new Block(Properties.m_284310_().m_60913_(1.0F, 1.0F));           // CARVED_PUMPKIN
  public static final Block f_50075_ = new Block(Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60999_()
      .m_60913_(5.0F, 6.0F));                                                                             // IRON_BLOCK
  public static final Block f_50127_ = new Block(Properties.m_284310_().m_60999_().m_60913_(0.2F, 0.2F)); // SNOW_BLOCK
  public static final Block f_50135_ = new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F));           // SOUL_SAND
  public static final Block f_50312_ = new Block(Properties.m_284310_().m_60913_(1.0F, 1.0F));           // WITHER_SKELETON_SKULL
  public static final Block f_152587_ = new Block(Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60999_()
      .m_60913_(3.0F, 6.0F).m_60955_());                                                                   // LIGHTNING_ROD
}
