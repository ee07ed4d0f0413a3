// Stand-in for Minecraft's net.minecraft.client.sounds.SoundEngine: only what the mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundEngine {
  private final ChannelAccess channelAccess = new ChannelAccess();
  private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();
  private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();

  public void m_120312_(SoundInstance sound) {
    if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_()) return;
    // Only records the instance under an empty channel handle; Minecraft's engine also loads and
    // plays the sound on an audio channel.
    instanceToChannel.put(sound, channelAccess.new ChannelHandle());
    if (sound instanceof TickableSoundInstance tickable) tickingSounds.add(tickable);
  }

  public void m_120274_(SoundInstance sound) {
    instanceToChannel.remove(sound);
    tickingSounds.remove(sound);
  }

  public boolean m_120305_(SoundInstance sound) {
    return instanceToChannel.containsKey(sound);
  }

  public void m_120299_(ResourceLocation location, SoundSource source) {
    for (SoundInstance s : new ArrayList<>(instanceToChannel.keySet())) {
      if ((location == null || location.equals(s.m_7904_())) && (source == null || source == s.m_8070_())) {
        m_120274_(s);
      }
    }
  }
}
