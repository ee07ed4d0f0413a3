// Stand-in for Forge's net.minecraftforge.fluids.FluidStack: an amount of one fluid.
package net.minecraftforge.fluids;

public class FluidStack {
  /**
   * Unlike Forge's, cannot be constructed.
   */
  private FluidStack() {
  }
}
