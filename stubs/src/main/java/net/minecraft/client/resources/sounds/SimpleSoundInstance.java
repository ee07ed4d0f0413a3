// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: only what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
  private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative) {
    super(sound, source, SoundInstance.m_235150_());
    this.f_119573_ = volume;
    this.f_119574_ = pitch;
    this.f_119582_ = relative;
  }

  public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
    SimpleSoundInstance s = new SimpleSoundInstance(sound, SoundSource.MASTER, 0.25F, pitch, true);
    s.f_119580_ = SoundInstance.Attenuation.NONE;
    return s;
  }
}
