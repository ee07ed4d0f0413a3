// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: only what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
  private final SoundEngine soundEngine = new SoundEngine();

  public void m_120367_(SoundInstance sound) {
    soundEngine.m_120312_(sound);
  }

  public void m_120399_(SoundInstance sound) {
    soundEngine.m_120274_(sound);
  }

  public boolean m_120403_(SoundInstance sound) {
    return soundEngine.m_120305_(sound);
  }

  public void m_120386_(ResourceLocation location, SoundSource source) {
    soundEngine.m_120299_(location, source);
  }
}
