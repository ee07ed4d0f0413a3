// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomStrollGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
  protected final PathfinderMob mob;
  protected final double speedModifier;
  protected int interval;

  public RandomStrollGoal(PathfinderMob mob, double speed) {
    this(mob, speed, 120);
  }

  public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
    this.mob = mob;
    this.speedModifier = speed;
    this.interval = interval;
    this.m_7021_(EnumSet.of(Flag.MOVE));
  }

  @Override
  public boolean m_8036_() {
    return !mob.m_20160_() && mob.m_217043_().m_188503_(Math.max(1, interval)) == 0;
  }

  @Override
  public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }

  @Override
  public void m_8056_() {
    // The game asks for a reachable land position up to 10 blocks away and 7 up or down, while
    // this aims at a random point in a 20-block square at the mob's own height.
    double r = 10.0;
    double dx = (mob.m_217043_().m_188500_() * 2.0 - 1.0) * r;
    double dz = (mob.m_217043_().m_188500_() * 2.0 - 1.0) * r;
    mob.m_21573_().m_26519_(mob.m_20185_() + dx, mob.m_20186_(), mob.m_20189_() + dz, speedModifier);
  }

  @Override
  public void m_8041_() { mob.m_21573_().m_26573_(); }
}
