// Stand-in for Minecraft's net.minecraft.client.renderer.EffectInstance: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
  private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
  private final String name;
  /**
   * Never filled here, so every lookup gets the dummy; Minecraft loads these from the shader file.
   */
  private final Map<String, Uniform> uniformMap = new HashMap<>();

  public EffectInstance(String name) {
    this.name = name;
  }

  public AbstractUniform m_108960_(String uniformName) {
    Uniform u = uniformMap.get(uniformName);
    return u != null ? u : DUMMY_UNIFORM;
  }
}
