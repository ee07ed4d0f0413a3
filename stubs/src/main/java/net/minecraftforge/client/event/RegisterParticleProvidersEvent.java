// Stand-in for Forge's net.minecraftforge.client.event.RegisterParticleProvidersEvent: mod-bus event to register particle providers.
// A sprite-set registration is a Function<SpriteSet, ParticleProvider<T>> here
// (ParticleEngine.SpriteParticleRegistration is absent from the stand-in Minecraft).
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
  private final Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> providers;

  public RegisterParticleProvidersEvent(Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> providers) {
    this.providers = providers;
  }

  public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> registration) {
    providers.put(type, registration);
  }
}
