// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: only what the mod uses.
package net.minecraft.world.level.material;

public final class Fluids {
  public static final Fluid f_76191_ = new Fluid() {
    @Override
    protected boolean m_6759_() { return true; }
  };

  private Fluids() {
  }
}
