// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: the running physical side.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
  // Set by the launcher; the stand-in host may change it before the mod loads.
  public static Dist dist = Dist.CLIENT;
}
