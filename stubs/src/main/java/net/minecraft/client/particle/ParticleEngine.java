// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: only what the mod uses.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
  protected ClientLevel level;
  private final Map<ParticleRenderType, Queue<Particle>> f_107289_ = new IdentityHashMap<>();

  public ParticleEngine(ClientLevel level) {
    this.level = level;
  }

  /**
   * Queues at once with no cap, while Minecraft's ParticleEngine holds new particles until the
   * next tick and limits the count per render type.
   */
  public void m_107344_(Particle particle) {
    f_107289_.computeIfAbsent(particle.m_7556_(), t -> new ArrayDeque<>()).add(particle);
  }

  public void m_107388_() {
    for (Queue<Particle> queue : f_107289_.values()) {
      Iterator<Particle> it = queue.iterator();
      while (it.hasNext()) {
        Particle p = it.next();
        p.m_5989_();
        if (p.removed) it.remove();
      }
    }
  }

  @FunctionalInterface
  public interface SpriteParticleRegistration<T extends ParticleOptions> {
    ParticleProvider<T> m_107419_(SpriteSet sprites);
  }
}
