// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: only what the mod uses.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
  private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

  private FeatureFlagSet() {
  }

  public static FeatureFlagSet m_246902_() {
    return EMPTY;
  }
}
