// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: only what the mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
  private int age;

  protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
    super(type, level);
  }

  @Nullable
  public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);

  /**
   * Only stores the age, while the game also updates the synced baby flag and the mob's size when
   * the age crosses zero.
   */
  public void m_146762_(int age) { this.age = age; }
  @Override
  public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("Age", age);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    age = tag.m_128451_("Age");
  }
}
