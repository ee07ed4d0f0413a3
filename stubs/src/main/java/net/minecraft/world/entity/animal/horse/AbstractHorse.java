// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse: only what the mod uses.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
  @Nullable private UUID owner;
  private boolean tamed;
  private int temper;

  protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
    super(type, level);
  }

  @Nullable @Override public UUID m_21805_() { return owner; }
  public void m_30586_(@Nullable UUID owner) { this.owner = owner; }
  public boolean m_30614_() { return tamed; }
  public void m_30651_(boolean tamed) { this.tamed = tamed; }
  public int m_30624_() { return temper; }
  public void m_30649_(int temper) { this.temper = temper; }

  @Nullable
  @Override
  public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

  @Override
  public void m_7380_(CompoundTag tag) {
    // Only Tame, Temper and Owner are saved; Minecraft also saves Bred, EatingHaystack and the
    // saddle.
    super.m_7380_(tag);
    tag.m_128379_("Tame", tamed);
    tag.m_128405_("Temper", temper);
    if (owner != null) tag.m_128362_("Owner", owner);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    tamed = tag.m_128471_("Tame");
    temper = tag.m_128451_("Temper");
    if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
  }
}
