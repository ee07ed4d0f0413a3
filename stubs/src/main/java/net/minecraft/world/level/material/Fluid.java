// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: only what the mod uses.
package net.minecraft.world.level.material;

public abstract class Fluid {
  private final FluidState defaultState = new FluidState(this);

  public final FluidState m_76145_() { return defaultState; }

  protected boolean m_6759_() { return false; }
}
