// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderCall: only what the mod uses.
package com.mojang.blaze3d.pipeline;

public interface RenderCall {
  void execute();
}
