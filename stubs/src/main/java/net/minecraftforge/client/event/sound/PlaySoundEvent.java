// Stand-in for Forge's net.minecraftforge.client.event.sound.PlaySoundEvent: a sound is about to play; may be replaced or muted.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
  private SoundInstance sound;

  public SoundInstance getSound() {
    return sound;
  }

  public void setSound(SoundInstance newSound) {
    this.sound = newSound;
  }
}
