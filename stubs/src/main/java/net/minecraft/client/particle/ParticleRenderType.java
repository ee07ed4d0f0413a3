// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType: only what the mod uses.
package net.minecraft.client.particle;

public interface ParticleRenderType {
  ParticleRenderType f_107429_ = named("TERRAIN_SHEET");
  ParticleRenderType f_107431_ = named("PARTICLE_SHEET_TRANSLUCENT");

  private static ParticleRenderType named(String name) {
    return new ParticleRenderType() {
      @Override
      public String toString() {
        return name;
      }
    };
  }
}
