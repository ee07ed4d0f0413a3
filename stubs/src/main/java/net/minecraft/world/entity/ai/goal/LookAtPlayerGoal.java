// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
  protected final Mob mob;
  @Nullable protected Entity lookAt;
  protected final float lookDistance;
  protected final float probability;
  protected final Class<? extends LivingEntity> lookAtType;
  private int lookTime;

  public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
    this(mob, lookAtType, lookDistance, 0.02F);
  }

  public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
    this.mob = mob;
    this.lookAtType = lookAtType;
    this.lookDistance = lookDistance;
    this.probability = probability;
    this.m_7021_(EnumSet.of(Flag.LOOK));
  }

  @Override
  public boolean m_8036_() {
    if (mob.m_217043_().m_188501_() >= probability) return false;
    LivingEntity target = mob.m_5448_();
    // Only the current target can be picked here, while the game searches for the nearest entity
    // of the given type within range.
    if (target != null && lookAtType.isInstance(target)) lookAt = target;
    return lookAt != null;
  }

  @Override
  public boolean m_8045_() {
    return lookAt != null && lookAt.m_6084_() && mob.m_20280_(lookAt) <= (double) (lookDistance * lookDistance) && lookTime > 0;
  }

  @Override
  public void m_8056_() { lookTime = 40 + mob.m_217043_().m_188503_(40); }

  @Override
  public void m_8041_() { lookAt = null; }

  @Override
  public void m_8037_() {
    if (lookAt != null && lookAt.m_6084_()) {
      mob.m_21563_().m_24960_(lookAt, 10.0F, 10.0F);
      lookTime--;
    }
  }
}
