// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
  @Nullable private UUID ownerUUID;
  @Nullable private Entity cachedOwner;

  protected Projectile(EntityType<? extends Projectile> type, Level level) {
    super(type, level);
  }

  public void m_5602_(@Nullable Entity owner) {
    this.cachedOwner = owner;
    this.ownerUUID = owner == null ? null : owner.m_20148_();
  }

  @Nullable
  public Entity m_19749_() {
    if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
    // Minecraft's class would look the owner up by its saved UUID here on a server level; this
    // stub gives null instead, as it does after loading from a tag.
    return null;
  }

  public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
    double len = Math.sqrt(x * x + y * y + z * z);
    // Minecraft does not return early here; it still sets a spread-only motion.
    if (len < 1.0E-7) return;
    double sx = x / len + (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.0172275 * inaccuracy;
    double sy = y / len + (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.0172275 * inaccuracy;
    double sz = z / len + (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.0172275 * inaccuracy;
    Vec3 v = new Vec3(sx * velocity, sy * velocity, sz * velocity);
    m_20256_(v);
    double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
    m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0 / Math.PI)));
    m_146926_((float) (Math.atan2(v.f_82480_, horiz) * (180.0 / Math.PI)));
    f_19859_ = m_146908_();
    f_19860_ = m_146909_();
  }

  public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
    double r = Math.PI / 180.0;
    double x = -Math.sin(yRot * r) * Math.cos(xRot * r);
    double y = -Math.sin((xRot + roll) * r);
    double z = Math.cos(yRot * r) * Math.cos(xRot * r);
    m_6686_(x, y, z, velocity, inaccuracy);
    Vec3 sv = shooter.m_20184_();
    m_20256_(m_20184_().m_82520_(sv.f_82479_, shooter.m_20096_() ? 0.0 : sv.f_82480_, sv.f_82481_));
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    if (tag.m_128403_("Owner")) {
      ownerUUID = tag.m_128342_("Owner");
      cachedOwner = null;
    }
  }
}
