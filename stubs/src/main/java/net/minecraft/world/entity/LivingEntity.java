// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: only what the mod uses.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
  private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
  private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
  private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
  private float health;
  @Nullable private LivingEntity lastHurtByMob;
  @Nullable private LivingEntity lastHurtMob;
  private boolean dead;

  public final WalkAnimationState f_267362_ = new WalkAnimationState();
  public float f_20883_, f_20884_, f_20885_, f_20886_;
  public int f_20913_;
  public int f_20916_;
  // lastHurt: the amount of the hit that started the current invulnerability.
  protected float f_20889_;
  public int f_20917_;
  public int f_20919_;
  @Nullable protected Player f_20888_;

  protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
    super(type, level);
    this.health = m_21233_();
  }

  @Override
  protected void m_8097_() {}

  // ---- health ----
  public float m_21223_() { return health; }
  public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
  public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
  /**
   * Unlike Forge, no heal event is posted, so listeners cannot change or cancel the amount.
   */
  public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
  public boolean m_21224_() { return health <= 0.0F; }
  @Override
  public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    if (!net.minecraftforge.common.ForgeHooks.onLivingAttack(this, source, amount)) return false;
    if (m_6673_(source) || m_21224_()) return false;
    // Unlike the game, shields, damage types that skip the cooldown, knockback and hurt sounds
    // play no part here.
    Entity attacker = source.m_7639_();
    if (attacker instanceof LivingEntity living) m_6703_(living);
    if (attacker instanceof Player player) f_20888_ = player;
    // Invulnerability: for 10 ticks after a hit only the part of a new hit above the last one lands.
    if (f_19802_ > 10) {
      if (amount <= f_20889_) return false;
      m_6475_(source, amount - f_20889_);
      f_20889_ = amount;
    } else {
      f_20889_ = amount;
      f_19802_ = 20;
      m_6475_(source, amount);
      f_20916_ = f_20917_ = 10;
    }
    if (m_21224_()) m_6667_(source);
    return true;
  }

  // actuallyHurt: the Forge hurt and damage events may change or cancel the amount.
  protected void m_6475_(DamageSource source, float amount) {
    // Unlike the game, armor, resistance effects and absorption do not reduce the amount before
    // health drops.
    amount = net.minecraftforge.common.ForgeHooks.onLivingHurt(this, source, amount);
    if (amount <= 0.0F) return;
    amount = net.minecraftforge.common.ForgeHooks.onLivingDamage(this, source, amount);
    if (amount != 0.0F) m_21153_(health - amount);
  }

  public void m_6667_(DamageSource source) {
    if (net.minecraftforge.common.ForgeHooks.onLivingDeath(this, source)) return;
    if (dead || m_213877_()) return;
    dead = true;
    if (!m_9236_().f_46443_) m_6668_(source);
  }
  // dropAllDeathLoot: drops are captured and posted in LivingDropsEvent; unless it is cancelled, they are added to the level.
  protected void m_6668_(DamageSource source) {
    captureDrops(new java.util.ArrayList<>());
    // Only the custom death loot hook runs, with looting 0 and recentlyHit always true; the game
    // also rolls the loot table and drops experience.
    m_7472_(source, 0, true);
    Collection<net.minecraft.world.entity.item.ItemEntity> drops = captureDrops(null);
    if (drops != null && !net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, drops))) {
      for (net.minecraft.world.entity.item.ItemEntity drop : drops) m_9236_().m_7967_(drop);
    }
  }
  protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
  public boolean m_6149_() { return true; }
  public int m_213860_() { return 0; }
  @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
  @Nullable protected SoundEvent m_5592_() { return null; }

  @Override
  public void revive() {
    super.revive();
    dead = false;
  }

  // ---- combat memory ----
  @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
  public void m_6703_(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }
  @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
  public boolean m_6097_() { return true; }
  public boolean m_142065_() { return !m_5833_(); }
  public boolean m_142066_() { return m_6097_() && m_142065_(); }
  public void m_147240_(double strength, double dx, double dz) {
    if (strength <= 0.0) return;
    Vec3 v = m_20184_();
    double len = Math.sqrt(dx * dx + dz * dz);
    if (len < 1.0E-7) return;
    double kx = dx / len * strength, kz = dz / len * strength;
    m_20334_(v.f_82479_ / 2.0 - kx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - kz);
    f_19812_ = true;
  }
  /**
   * A zero push moves nothing, unlike the game, where the other entity is pushed away.
   */
  protected void m_7324_(Entity other) { other.m_5997_(0, 0, 0); }

  // ---- attributes ----
  @Nullable
  public AttributeInstance m_21051_(Attribute attribute) {
    // Unlike the game, which gives null for an attribute the type's defaults lack, every attribute
    // gets an instance here, at its default base value.
    return attributes.computeIfAbsent(attribute, a -> {
      AttributeInstance inst = new AttributeInstance(a, i -> {});
      net.minecraft.world.entity.ai.attributes.AttributeSupplier sup = net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22301_(m_6095_())
          ? net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22297_(castType(m_6095_())) : null;
      if (sup != null && sup.m_22258_(a)) inst.m_22100_(sup.m_22245_(a));
      return inst;
    });
  }
  @SuppressWarnings("unchecked")
  private static EntityType<? extends LivingEntity> castType(EntityType<?> type) { return (EntityType<? extends LivingEntity>) type; }
  public double m_21133_(Attribute attribute) {
    AttributeInstance inst = m_21051_(attribute);
    return inst == null ? attribute.m_22082_() : inst.m_22135_();
  }

  // ---- effects ----
  public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
  public boolean m_7292_(MobEffectInstance effect) {
    MobEffectInstance old = activeEffects.get(effect.m_19544_());
    if (old == null) {
      activeEffects.put(effect.m_19544_(), effect);
      return true;
    }
    return old.m_19558_(effect);
  }
  public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }
  public boolean m_21219_() {
    boolean any = !activeEffects.isEmpty();
    activeEffects.clear();
    return any;
  }

  // ---- equipment ----
  public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
  public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
  public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
  public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
  public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
  public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

  // ---- movement ----
  // travel: input, the move (blocks stop it), then gravity and air drag or ground friction.
  public void m_7023_(Vec3 travelVector) {
    m_19920_(0.02F, travelVector);
    m_6478_(MoverType.SELF, m_20184_());
    Vec3 v = m_20184_();
    double friction = m_20096_() ? 0.546 : 0.91;
    // as in the game, gravity is added after the move, so it shows in the next tick's step
    double vy = m_20068_() ? v.f_82480_ : v.f_82480_ - 0.08;
    m_20334_(v.f_82479_ * friction, vy * 0.98, v.f_82481_ * friction);
  }
  /**
   * aiStep is empty, so tick never reaches travel here, unlike the game, whose aiStep drives
   * movement.
   */
  public void m_8107_() {}
  public boolean m_6040_() { return false; }
  public boolean m_21515_() { return !m_9236_().f_46443_; }
  public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
  @Override
  public float m_6080_() { return f_20885_; }
  @Override
  public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // tickEffects: on the server, each effect counts down and is removed when it runs out.
    if (!m_9236_().f_46443_) activeEffects.values().removeIf(e -> !e.m_19552_(this, () -> {}));
    m_8107_();
    Vec3 motion = m_20184_();
    // Speed comes from horizontal velocity here, while the game measures how far the position
    // moved since the last tick.
    float moved = (float) Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
    f_267362_.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
    if (f_20916_ > 0) f_20916_--;
    if (f_19802_ > 0) f_19802_--;
    if (m_21224_()) m_6153_();
  }

  protected void m_6153_() {
    f_20919_++;
    // Only the server removes the dead; the client copy goes when the server's removal reaches it.
    if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
  }

  // ---- NBT ----
  @Override
  public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
  @Override
  public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
}
