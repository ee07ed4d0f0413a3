// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerType: only what the mod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public final class VillagerType {
  static final VillagerType PLAINS = new VillagerType("plains");

  private final String name;

  public VillagerType(String name) {
    this.name = name;
  }

  /**
   * This is always plains, while Minecraft chooses the type from the biome.
   */
  public static VillagerType m_204073_(Holder<Biome> biome) {
    return PLAINS;
  }

  @Override
  public String toString() { return name; }
}
