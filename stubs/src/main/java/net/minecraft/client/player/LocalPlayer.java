// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
  protected final Minecraft minecraft;

  public LocalPlayer(Minecraft minecraft, ClientLevel level) {
    super(level);
    this.minecraft = minecraft;
  }
}
