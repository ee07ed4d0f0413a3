// Stand-in for Minecraft's net.minecraft.client.particle.Particle: only what the mod uses.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
  protected final ClientLevel level;
  protected double f_107209_;
  protected double f_107210_;
  protected double f_107211_;
  protected double f_107212_;
  protected double f_107213_;
  protected double f_107214_;
  protected double f_107215_;
  protected double f_107216_;
  protected double f_107217_;
  private AABB bb;
  protected boolean f_107219_ = true;
  protected boolean removed;
  protected final RandomSource f_107223_ = RandomSource.m_216335_(java.util.concurrent.ThreadLocalRandom.current().nextLong());
  protected int f_107224_;
  protected int f_107225_;
  protected float f_107226_;
  protected float f_107227_ = 1.0F;
  protected float f_107228_ = 1.0F;
  protected float f_107229_ = 1.0F;
  protected float f_107230_ = 1.0F;
  protected float f_172258_ = 0.98F;

  protected Particle(ClientLevel level, double x, double y, double z) {
    this.level = level;
    this.m_107264_(x, y, z);
    this.f_107209_ = x;
    this.f_107210_ = y;
    this.f_107211_ = z;
    this.f_107225_ = 20;
  }

  public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
    this(level, x, y, z);
    this.f_107215_ = xd;
    this.f_107216_ = yd;
    this.f_107217_ = zd;
  }

  public void m_107257_(int lifetime) {
    this.f_107225_ = lifetime;
  }

  public void m_172260_(double xd, double yd, double zd) {
    this.f_107215_ = xd;
    this.f_107216_ = yd;
    this.f_107217_ = zd;
  }

  public void m_5989_() {
    this.f_107209_ = this.f_107212_;
    this.f_107210_ = this.f_107213_;
    this.f_107211_ = this.f_107214_;
    if (this.f_107224_++ >= this.f_107225_) {
      this.m_107274_();
    } else {
      this.f_107216_ -= 0.04D * (double) this.f_107226_;
      this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
      // No ground friction follows here, which Minecraft's Particle adds while the particle rests
      // on a block.
      this.f_107215_ *= this.f_172258_;
      this.f_107216_ *= this.f_172258_;
      this.f_107217_ *= this.f_172258_;
    }
  }

  public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

  public abstract ParticleRenderType m_7556_();

  public void m_107274_() {
    this.removed = true;
  }

  public void m_107264_(double x, double y, double z) {
    this.f_107212_ = x;
    this.f_107213_ = y;
    this.f_107214_ = z;
    this.m_107259_(new AABB(x - 0.1D, y, z - 0.1D, x + 0.1D, y + 0.2D, z + 0.1D));
  }

  /**
   * Shifts the box with no block collision, unlike Minecraft's Particle, which clips the movement
   * against the level's blocks.
   */
  public void m_6257_(double dx, double dy, double dz) {
    if (dx != 0.0D || dy != 0.0D || dz != 0.0D) {
      this.m_107259_(this.m_107277_().m_82386_(dx, dy, dz));
      AABB aabb = this.m_107277_();
      this.f_107212_ = (aabb.f_82288_ + aabb.f_82291_) / 2.0D;
      this.f_107213_ = aabb.f_82289_;
      this.f_107214_ = (aabb.f_82290_ + aabb.f_82293_) / 2.0D;
    }
  }

  /**
   * Always 0 here; Minecraft's Particle reads the light level at its position.
   */
  protected int m_6355_(float partialTick) {
    return 0;
  }

  public AABB m_107277_() {
    return this.bb;
  }

  public void m_107259_(AABB bb) {
    this.bb = bb;
  }

  // Forge addition: whether the particle may be frustum-culled.
  public boolean shouldCull() {
    return true;
  }
}
