// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: only what the mod uses.
package net.minecraft.client.renderer;

public class ShaderInstance {
  private final String name;

  public ShaderInstance(String name) {
    this.name = name;
  }
}
