// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
  ResourceLocation m_7904_();

  SoundSource m_8070_();

  default boolean m_7784_() {
    return false;
  }

  static RandomSource m_235150_() {
    return RandomSource.m_216335_(java.util.concurrent.ThreadLocalRandom.current().nextLong());
  }

  enum Attenuation {
    NONE,
    LINEAR
  }
}
