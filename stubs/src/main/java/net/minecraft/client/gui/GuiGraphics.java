// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: only what the mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/**
 * Drawing calls here draw nothing and the buffer source passed in is dropped, unlike Minecraft's
 * GuiGraphics, which renders into that buffer.
 */
public class GuiGraphics {
  private final Minecraft minecraft;
  private final PoseStack pose = new PoseStack();
  private final float[] color = {1f, 1f, 1f, 1f};

  public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    this.minecraft = minecraft;
  }

  public int m_280182_() {
    return minecraft.m_91268_().m_85445_();
  }

  public int m_280206_() {
    return minecraft.m_91268_().m_85446_();
  }

  public PoseStack m_280168_() {
    return pose;
  }

  public void m_280246_(float r, float g, float b, float a) {
    color[0] = r;
    color[1] = g;
    color[2] = b;
    color[3] = a;
  }

  public void m_280137_(Font font, String text, int x, int y, int color) {
  }

  public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
      int textureWidth, int textureHeight) {
  }

  public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
      int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
  }
}
