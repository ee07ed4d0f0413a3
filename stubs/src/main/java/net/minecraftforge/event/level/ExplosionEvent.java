// Stand-in for Forge's net.minecraftforge.event.level.ExplosionEvent: an explosion starting or detonating.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
  private final Level level;

  /**
   * explosion is ignored here; Forge exposes it via getExplosion.
   */
  public ExplosionEvent(Level level, Explosion explosion) {
    this.level = level;
  }

  public Level getLevel() {
    return level;
  }

  @Cancelable
  public static class Start extends ExplosionEvent {
    public Start(Level level, Explosion explosion) {
      super(level, explosion);
    }
  }

  // Forge reads the block list from the explosion; the stand-in is handed the same (mutable) list.
  public static class Detonate extends ExplosionEvent {
    private final List<BlockPos> affectedBlocks;

    public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
      super(level, explosion);
      this.affectedBlocks = affectedBlocks;
    }

    public List<BlockPos> getAffectedBlocks() {
      return affectedBlocks;
    }
  }
}
