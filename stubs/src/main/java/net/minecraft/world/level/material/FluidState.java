// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: only what the mod uses.
package net.minecraft.world.level.material;

public class FluidState {
  private final Fluid fluid;

  public FluidState(Fluid fluid) {
    this.fluid = fluid;
  }

  public boolean m_76178_() { return fluid.m_6759_(); }
}
