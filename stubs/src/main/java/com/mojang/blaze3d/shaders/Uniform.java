// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform: only what the mod uses.
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
  private final String name;
  private final float[] values = new float[4];

  public Uniform(String name) {
    this.name = name;
  }

  @Override
  public void m_5985_(float x) {
    values[0] = x;
  }

  @Override
  public void m_5889_(float x, float y, float z) {
    values[0] = x;
    values[1] = y;
    values[2] = z;
  }
}
