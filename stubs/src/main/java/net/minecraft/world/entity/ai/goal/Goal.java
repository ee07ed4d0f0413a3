// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
  public enum Flag {
    MOVE, LOOK, JUMP, TARGET
  }

  private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

  public abstract boolean m_8036_();
  public boolean m_8045_() { return m_8036_(); }
  public void m_8056_() {}
  public void m_8041_() {}
  public void m_8037_() {}

  public boolean m_6767_() { return true; }
  public EnumSet<Flag> m_7684_() { return flags; }

  public void m_7021_(EnumSet<Flag> flags) {
    this.flags.clear();
    this.flags.addAll(flags);
  }
}
