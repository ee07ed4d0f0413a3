// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomSwimmingGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomSwimmingGoal extends RandomStrollGoal {
  public RandomSwimmingGoal(PathfinderMob mob, double speed, int interval) {
    super(mob, speed, interval);
  }

  @Override
  public boolean m_8036_() { return mob.m_20069_() && super.m_8036_(); }
}
