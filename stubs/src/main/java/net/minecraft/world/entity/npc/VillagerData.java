// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerData: only what the mod uses.
package net.minecraft.world.entity.npc;

public class VillagerData {
  private final VillagerType type;
  private final VillagerProfession profession;
  private final int level;

  public VillagerData(VillagerType type, VillagerProfession profession, int level) {
    this.type = type;
    this.profession = profession;
    this.level = Math.max(1, level);
  }
}
