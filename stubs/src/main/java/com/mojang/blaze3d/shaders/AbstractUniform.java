// Stand-in for Minecraft's com.mojang.blaze3d.shaders.AbstractUniform: only what the mod uses.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
  public void m_5985_(float x) {
  }

  public void m_5889_(float x, float y, float z) {
  }
}
