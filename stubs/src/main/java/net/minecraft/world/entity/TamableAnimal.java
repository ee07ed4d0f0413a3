// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: only what the mod uses.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
  @Nullable private UUID ownerUUID;
  private boolean tame;
  private boolean orderedToSit;

  protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
    super(type, level);
  }

  @Nullable @Override public UUID m_21805_() { return ownerUUID; }
  public boolean m_21824_() { return tame; }
  /**
   * The game also fires the taming advancement trigger for a server player here, which this stub
   * does not.
   */
  public void m_21828_(Player player) {
    this.tame = true;
    this.ownerUUID = player.m_20148_();
  }
  public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }
  public boolean m_21827_() { return orderedToSit; }
  public void m_21839_(boolean sit) { this.orderedToSit = sit; }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    tag.m_128379_("Sitting", orderedToSit);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128403_("Owner")) {
      ownerUUID = tag.m_128342_("Owner");
      tame = true;
    }
    // The game also puts the animal into its sitting pose on load, while this only restores the
    // flag.
    orderedToSit = tag.m_128471_("Sitting");
  }
}
