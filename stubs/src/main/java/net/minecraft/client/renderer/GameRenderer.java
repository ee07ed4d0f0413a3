// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
  private static ShaderInstance positionColorShader;
  final Minecraft f_109059_;
  private final Camera mainCamera = new Camera();
  private PostChain postEffect;

  public GameRenderer(Minecraft minecraft) {
    this.f_109059_ = minecraft;
  }

  public Camera m_109153_() {
    return mainCamera;
  }

  public PostChain m_109149_() {
    return postEffect;
  }

  public void m_109128_(ResourceLocation location) {
    // Only records the name; Minecraft's GameRenderer loads and sizes the post chain from
    // resources here.
    this.postEffect = new PostChain(location.toString());
  }

  public void m_109086_() {
    this.postEffect = null;
  }

  public static ShaderInstance m_172811_() {
    return positionColorShader;
  }
}
