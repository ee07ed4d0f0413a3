// Stand-in for Forge's net.minecraftforge.fluids.FluidUtil: fluid-handler helpers.
package net.minecraftforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class FluidUtil {
  // The stand-in has no fluid-handler capabilities, so no item stack reports a contained fluid.
  public static Optional<FluidStack> getFluidContained(ItemStack container) {
    return Optional.empty();
  }
}
