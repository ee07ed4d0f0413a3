// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: only what the mod uses.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
  private boolean stencilEnabled;

  public void enableStencil() {
    stencilEnabled = true;
  }
}
