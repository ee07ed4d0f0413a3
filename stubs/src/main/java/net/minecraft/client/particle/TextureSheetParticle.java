// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle: only what the mod uses.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
  protected float f_107663_ = 0.1F;
  protected TextureAtlasSprite f_108321_;

  protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
    super(level, x, y, z);
  }

  protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
    super(level, x, y, z, xd, yd, zd);
  }

  /**
   * Builds no quad, where Minecraft's version writes the particle's four vertices into the buffer.
   */
  @Override
  public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
  }

  public float m_5902_(float partialTick) {
    return this.f_107663_;
  }

  public void m_108335_(SpriteSet sprites) {
    this.f_108321_ = sprites.m_213979_(this.f_107223_);
  }

  public void m_108339_(SpriteSet sprites) {
    if (!this.removed) this.f_108321_ = sprites.m_5819_(this.f_107224_, this.f_107225_);
  }

  protected float m_5970_() {
    // A missing sprite gives 0 or 1 here, instead of failing as Minecraft's would.
    return f_108321_ == null ? 0.0F : f_108321_.m_118409_();
  }

  protected float m_5952_() {
    return f_108321_ == null ? 1.0F : f_108321_.m_118410_();
  }

  protected float m_5951_() {
    return f_108321_ == null ? 0.0F : f_108321_.m_118411_();
  }

  protected float m_5950_() {
    return f_108321_ == null ? 1.0F : f_108321_.m_118412_();
  }
}
