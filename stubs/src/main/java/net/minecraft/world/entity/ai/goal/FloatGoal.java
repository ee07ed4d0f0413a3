// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
  private final Mob mob;

  public FloatGoal(Mob mob) {
    this.mob = mob;
    this.m_7021_(EnumSet.of(Flag.JUMP));
    mob.m_21573_().m_7008_(true);
  }

  @Override
  public boolean m_8036_() { return mob.m_20069_(); }
}
