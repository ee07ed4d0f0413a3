// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: only what the mod uses.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
  @Nullable UUID m_21805_();

  Level m_9236_();

  @Nullable
  default LivingEntity m_269323_() {
    UUID id = m_21805_();
    if (id == null) return null;
    for (Player player : m_9236_().m_6907_()) {
      if (id.equals(player.m_20148_())) return player;
    }
    return null;
  }
}
