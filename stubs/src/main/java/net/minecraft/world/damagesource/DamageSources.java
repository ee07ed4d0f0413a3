// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: only what the mod uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
  private static final ResourceKey<DamageType> GENERIC = key("generic");
  private static final ResourceKey<DamageType> MAGIC = key("magic");
  private static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
  private static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
  private static final ResourceKey<DamageType> THROWN = key("thrown");

  private final Registry<DamageType> damageTypes;

  // The host builds this from a RegistryAccess; this stand-in takes the damage type registry directly.
  public DamageSources(Registry<DamageType> damageTypes) {
    this.damageTypes = damageTypes;
  }

  private DamageSource source(ResourceKey<DamageType> key) {
    return new DamageSource(damageTypes.m_246971_(key));
  }

  private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity causing) {
    return new DamageSource(damageTypes.m_246971_(key), causing);
  }

  private static ResourceKey<DamageType> key(String name) {
    return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
  }

  public DamageSource m_269264_() { return source(GENERIC); }
  public DamageSource m_269425_() { return source(MAGIC); }
  public DamageSource m_269333_(LivingEntity mob) { return source(MOB_ATTACK, mob); }
  public DamageSource m_269075_(net.minecraft.world.entity.player.Player player) { return source(PLAYER_ATTACK, player); }
  public DamageSource m_269104_(Entity projectile, @Nullable Entity thrower) { return new DamageSource(damageTypes.m_246971_(THROWN), projectile, thrower); }
}
