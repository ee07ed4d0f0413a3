// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
  private final PathfinderMob mob;
  private final double speedModifier;

  public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
    this.mob = mob;
    this.speedModifier = speedModifier;
    this.m_7021_(EnumSet.of(Flag.MOVE));
  }

  @Override
  public boolean m_8036_() { return false; }

  @Override
  public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }
}
