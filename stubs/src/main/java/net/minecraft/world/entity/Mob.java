// Stand-in for Minecraft's net.minecraft.world.entity.Mob: only what the mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
  public final GoalSelector f_21345_ = new GoalSelector();
  private final LookControl lookControl;
  private final PathNavigation navigation;
  @Nullable private LivingEntity target;
  private boolean noAi;
  private boolean persistenceRequired;
  private final java.util.Map<BlockPathTypes, Float> pathfindingMalus = new java.util.EnumMap<>(BlockPathTypes.class);

  protected Mob(EntityType<? extends Mob> type, Level level) {
    super(type, level);
    this.lookControl = new LookControl(this);
    this.navigation = this.m_6037_(level);
    // As in the game, goals are registered on the server only.
    if (level != null && !level.f_46443_) this.m_8099_();
  }

  public static AttributeSupplier.Builder m_21552_() {
    // The game's builder also adds knockback resistance and attack knockback, which this one
    // leaves out.
    return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.7D)
        .m_22268_(Attributes.f_22284_, 0.0D).m_22268_(Attributes.f_22285_, 0.0D).m_22268_(Attributes.f_22277_, 16.0D);
  }

  protected void m_8099_() {}
  protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
  public PathNavigation m_21573_() { return navigation; }
  public LookControl m_21563_() { return lookControl; }

  @Nullable public LivingEntity m_5448_() { return target; }
  public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

  public void m_6863_(boolean baby) {}

  @Override
  public boolean m_21515_() { return super.m_21515_() && !noAi; }

  // aiStep: on the server with AI on, the goals tick and the navigation steers; then travel (gravity, move, friction); the
  // body and head turn to face where the mob looks.
  @Override
  public void m_8107_() {
    super.m_8107_();
    if (m_21515_()) {
      f_21345_.m_25373_();
      navigation.m_7638_();
    }
    if (m_9236_().f_46443_ || noAi) return;
    m_7023_(net.minecraft.world.phys.Vec3.f_82478_);
    f_20884_ = f_20883_;
    f_20883_ = m_146908_();
    f_20886_ = f_20885_;
    f_20885_ = m_146908_();
  }

  public boolean m_21525_() { return noAi; }
  public void m_21557_(boolean noAi) { this.noAi = noAi; }
  public void m_21530_() { persistenceRequired = true; }
  public boolean m_21532_() { return persistenceRequired; }

  public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }

  public void m_21391_(Entity entity, float maxYaw, float maxPitch) {
    double dx = entity.m_20185_() - m_20185_();
    double dz = entity.m_20189_() - m_20189_();
    // A target that is not living is aimed at by its eye height here, while the game aims at the
    // middle of its bounding box.
    double dy = entity.m_20188_() - m_20188_();
    double horiz = Math.sqrt(dx * dx + dz * dz);
    float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
    float pitch = (float) (-(Math.atan2(dy, horiz) * (180.0 / Math.PI)));
    m_146926_(rotlerp(m_146909_(), pitch, maxPitch));
    m_146922_(rotlerp(m_146908_(), yaw, maxYaw));
  }

  private static float rotlerp(float from, float to, float max) {
    float d = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
    if (d > max) d = max;
    if (d < -max) d = -max;
    return from + d;
  }

  @Nullable protected SoundEvent m_7515_() { return null; }

  @Nullable
  public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
      @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
    // This only hands back the given data, while the game first adds a random follow-range bonus
    // and picks the mob's handedness.
    return spawnData;
  }

  /**
   * This always says yes, while the game refuses when the mob is already leashed or is an enemy.
   */
  public boolean m_6573_(Player player) { return true; }
  protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

  @Override
  public InteractionResult m_6096_(Player player, InteractionHand hand) {
    if (!m_6084_()) return InteractionResult.PASS;
    // This goes straight to the mob's own handler, while the game first handles leads, name tags
    // and spawn eggs.
    return m_6071_(player, hand);
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("NoAI", noAi);
    tag.m_128379_("PersistenceRequired", persistenceRequired);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    noAi = tag.m_128471_("NoAI");
    persistenceRequired = tag.m_128471_("PersistenceRequired");
  }
}
