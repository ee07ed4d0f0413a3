// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass: only what the mod uses.
package net.minecraft.client.renderer;

public class PostPass {
  private final EffectInstance effect;

  public PostPass(String name) {
    this.effect = new EffectInstance(name);
  }

  public EffectInstance m_110074_() {
    return effect;
  }
}
