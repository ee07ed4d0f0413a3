// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: only what the mod uses.
package com.mojang.blaze3d.platform;

public class GlStateManager {
  private static int boundTexture;

  public static void _bindTexture(int id) {
    boundTexture = id;
  }

  /**
   * Always returns 0 here; Minecraft queries OpenGL for the parameter.
   */
  public static int _getTexLevelParameter(int target, int level, int pname) {
    return 0;
  }

  public enum DestFactor {
    ZERO(0);

    public final int value;

    DestFactor(int value) {
      this.value = value;
    }
  }

  public enum SourceFactor {
    DST_COLOR(774),
    ONE(1);

    public final int value;

    SourceFactor(int value) {
      this.value = value;
    }
  }
}
