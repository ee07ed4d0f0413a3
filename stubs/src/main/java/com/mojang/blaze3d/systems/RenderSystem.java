// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only what the mod uses.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.platform.GlStateManager;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
  private static final Queue<RenderCall> recordingQueue = new ConcurrentLinkedQueue<>();
  private static final float[] shaderColor = {1f, 1f, 1f, 1f};
  private static Supplier<ShaderInstance> shader;
  private static boolean blend;

  /**
   * Always true here; Minecraft checks whether the calling thread is the render thread.
   */
  public static boolean isOnRenderThread() {
    return true;
  }

  public static void recordRenderCall(RenderCall call) {
    recordingQueue.add(call);
  }

  public static void enableBlend() {
    blend = true;
  }

  public static void disableBlend() {
    blend = false;
  }

  /**
   * Blend-function calls are no-ops here, unlike Minecraft, which sets them in OpenGL.
   */
  public static void defaultBlendFunc() {
  }

  public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
      GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
  }

  public static void setShader(Supplier<ShaderInstance> supplier) {
    shader = supplier;
  }

  public static void setShaderColor(float r, float g, float b, float a) {
    shaderColor[0] = r;
    shaderColor[1] = g;
    shaderColor[2] = b;
    shaderColor[3] = a;
  }
}
