// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb: only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
  private int value;

  public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
    super(type, level);
  }

  public ExperienceOrb(Level level, double x, double y, double z, int value) {
    this(EntityType.f_20570_, level);
    this.m_6034_(x, y, z);
    this.value = value;
  }

  public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
    while (amount > 0) {
      int v = orbSize(amount);
      amount -= v;
      // Unlike the game, which first tries to merge each share into a nearby orb, every share here
      // spawns a new orb.
      level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
    }
  }

  private static int orbSize(int value) {
    int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    for (int s : sizes) if (value >= s) return s;
    return 1;
  }

  @Override
  protected void m_8097_() {}

  @Override
  protected void m_7380_(CompoundTag tag) { tag.m_128405_("Value", value); }

  @Override
  protected void m_7378_(CompoundTag tag) { value = tag.m_128451_("Value"); }
}
