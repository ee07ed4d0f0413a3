// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: only what the mod uses.
package net.minecraft.core.particles;

/**
 * Unlike the game's particle types, these are registered under no id and carry no codec.
 */
public class ParticleTypes {
  public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<BlockParticleOption>(false) {
  };
  public static final SimpleParticleType f_123744_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123748_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123757_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123759_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123766_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123772_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123777_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123783_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123796_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123813_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
}
