// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager: only what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
  private SoundInstance currentMusic;
  private final SoundManager soundManager;

  public MusicManager(SoundManager soundManager) {
    this.soundManager = soundManager;
  }

  public void m_120186_() {
    if (currentMusic != null) {
      soundManager.m_120399_(currentMusic);
      currentMusic = null;
    }
  }
}
