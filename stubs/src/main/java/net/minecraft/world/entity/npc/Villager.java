// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager: only what the mod uses.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
  private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.f_35585_, 1);
  private int villagerXp;

  public Villager(EntityType<? extends Villager> type, Level level) {
    super(type, level);
  }

  public void m_34375_(VillagerData data) { this.villagerData = data; }
  public void m_35546_(int xp) { this.villagerXp = xp; }

  @Nullable
  @Override
  public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

  /**
   * No trades are added, while Minecraft's Villager fills offers from its profession and level.
   */
  @Override
  protected void m_7604_() {}

  @Nullable
  @Override
  protected SoundEvent m_6068_(boolean levelUp) { return null; }
}
