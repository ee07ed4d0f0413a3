// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerProfession: only what the mod uses.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
  public static final VillagerProfession f_35585_ = new VillagerProfession("none");
  public static final VillagerProfession f_35596_ = new VillagerProfession("nitwit");

  private final String name;

  public VillagerProfession(String name) {
    this.name = name;
  }

  @Override
  public String toString() { return name; }
}
