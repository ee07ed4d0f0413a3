// Stand-in for Minecraft's net.minecraft.client.sounds.ChannelAccess: only what the mod uses.
package net.minecraft.client.sounds;

public class ChannelAccess {
  public class ChannelHandle {
  }
}
