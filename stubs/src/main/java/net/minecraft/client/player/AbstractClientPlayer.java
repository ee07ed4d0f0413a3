// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
  public final ClientLevel clientLevel;

  public AbstractClientPlayer(ClientLevel level) {
    super(level, new BlockPos(0, 0, 0), 0.0F);
    this.clientLevel = level;
  }

  /**
   * Both this and m_7500_ give false here; Minecraft's reads them from the game mode.
   */
  @Override
  public boolean m_5833_() {
    return false;
  }

  @Override
  public boolean m_7500_() {
    return false;
  }
}
