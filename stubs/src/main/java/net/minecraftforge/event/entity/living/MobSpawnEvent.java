// Stand-in for Forge's net.minecraftforge.event.entity.living.MobSpawnEvent: a mob spawning at a position.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends EntityEvent {
  private final ServerLevelAccessor level;
  private final double x;
  private final double y;
  private final double z;

  protected MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
    super(mob);
    this.level = level;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public Mob getEntity() {
    return (Mob) super.getEntity();
  }

  public ServerLevelAccessor getLevel() {
    return level;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  @Cancelable
  public static class FinalizeSpawn extends MobSpawnEvent {
    private boolean spawnCancelled;

    /**
     * Forge's FinalizeSpawn also carries difficulty, spawn type, group data, tag and spawner; this
     * stub keeps only mob, level and position.
     */
    public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
      super(mob, level, x, y, z);
    }

    public void setSpawnCancelled(boolean cancel) {
      this.spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
      return spawnCancelled;
    }
  }
}
