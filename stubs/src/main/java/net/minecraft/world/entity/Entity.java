// Stand-in for Minecraft's net.minecraft.world.entity.Entity: only what the mod uses.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements EntityAccess, CommandSource {
  private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

  public enum RemovalReason {
    KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
  }

  private final EntityType<?> type;
  private int id = ENTITY_COUNTER.incrementAndGet();
  private Level level;
  private double x, y, z;
  private float yRot, xRot;
  private Vec3 deltaMovement;
  private boolean onGround;
  private Pose pose = Pose.STANDING;
  private UUID uuid = UUID.randomUUID();
  private final Set<String> tags = new HashSet<>();
  private CompoundTag persistentData;
  @Nullable private RemovalReason removalReason;
  private boolean invulnerable, silent, noGravity, invisible, customNameVisible, glowingTag;
  @Nullable private Component customName;
  @Nullable private DamageSources damageSources;
  @Nullable private java.util.Collection<ItemEntity> capturedDrops;
  private int remainingFireTicks;
  private int airSupply = 300;

  public double f_19854_, f_19855_, f_19856_;
  public double f_19790_, f_19791_, f_19792_;
  public float f_19859_, f_19860_;
  public float f_19789_;
  public int f_19797_;
  public int f_19802_;
  public boolean f_19812_;
  public boolean f_19864_;
  public boolean f_19862_;
  public boolean f_19794_;
  protected final RandomSource f_19796_ = RandomSource.m_216335_(System.nanoTime());
  protected final SynchedEntityData f_19804_;

  public Entity(EntityType<?> type, Level level) {
    this.type = type;
    this.level = level;
    this.f_19804_ = new SynchedEntityData(this);
    this.m_8097_();
  }

  protected abstract void m_8097_();
  protected abstract void m_7378_(CompoundTag tag);
  protected abstract void m_7380_(CompoundTag tag);

  // ---- identity ----
  public EntityType<?> m_6095_() { return type; }
  public int m_19879_() { return id; }
  public UUID m_20148_() { return uuid; }
  public void m_20084_(UUID uuid) { this.uuid = uuid; }
  public void m_20234_(int id) { this.id = id; }
  // onSyncedDataUpdated: told of each synced value that changes (set on either side, or assigned from the server).
  public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {}
  public void m_269505_(java.util.List<SynchedEntityData.DataValue<?>> values) {}
  public String m_6302_() { return uuid.toString(); }
  public Level m_9236_() { return level; }
  protected void m_284535_(Level level) { this.level = level; }
  @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
  public SynchedEntityData m_20088_() { return f_19804_; }
  public RandomSource m_217043_() { return f_19796_; }
  public DamageSources m_269291_() {
    if (damageSources == null) damageSources = new DamageSources(level.m_9598_().m_175515_(Registries.f_268580_));
    return damageSources;
  }
  public CommandSourceStack m_20203_() {
    return new CommandSourceStack(this, m_20182_(), m_20155_(), level instanceof ServerLevel server ? server : null, m_8088_(),
        m_7755_().getString(), m_5446_(), level.m_7654_(), this);
  }

  protected int m_8088_() { return 0; }

  // ---- tags / persistent data ----
  public Set<String> m_19880_() { return tags; }
  public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
  public boolean m_20137_(String tag) { return tags.remove(tag); }
  public CompoundTag getPersistentData() {
    if (persistentData == null) persistentData = new CompoundTag();
    return persistentData;
  }

  // ---- position / rotation / motion ----
  public double m_20185_() { return x; }
  public double m_20186_() { return y; }
  public double m_20189_() { return z; }
  public Vec3 m_20182_() { return new Vec3(x, y, z); }
  public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
  public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
  public void m_7678_(double x, double y, double z, float yRot, float xRot) {
    m_6034_(x, y, z);
    m_146922_(yRot);
    m_146926_(xRot);
    m_146867_();
  }
  public void m_20035_(BlockPos pos, float yRot, float xRot) {
    m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, xRot);
  }
  public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
  public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
    m_6034_(x, y, z);
    m_146922_(yRot);
    m_146926_(xRot);
  }
  public void m_146867_() {
    f_19854_ = f_19790_ = x;
    f_19855_ = f_19791_ = y;
    f_19856_ = f_19792_ = z;
    f_19859_ = yRot;
    f_19860_ = xRot;
  }
  public float m_146908_() { return yRot; }
  public float m_146909_() { return xRot; }
  public void m_146922_(float yRot) { this.yRot = yRot; }
  public void m_146926_(float xRot) { this.xRot = xRot; }
  public float m_6080_() { return 0.0F; }
  public void m_5616_(float yHeadRot) {}
  public Vec3 m_20184_() { return deltaMovement == null ? Vec3.f_82478_ : deltaMovement; }
  public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
  public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); }
  public void m_5997_(double dx, double dy, double dz) {
    m_20256_(m_20184_().m_82520_(dx, dy, dz));
    f_19812_ = true;
  }
  // move: one axis at a time (y, x, z); an axis whose step would run the box into a block is cut short
  // (as in the game, blocks the box already overlaps do not stop it), which sets onGround / horizontalCollision.
  public void m_6478_(MoverType type, Vec3 motion) {
    if (f_19794_ || level == null) {
      m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
      return;
    }
    AABB box = m_20191_();
    double dy = clipMove(box, box, 0, motion.f_82480_, 0, 1);
    double dx = clipMove(box, box.m_82386_(0, dy, 0), motion.f_82479_, 0, 0, 0);
    double dz = clipMove(box, box.m_82386_(dx, dy, 0), 0, 0, motion.f_82481_, 2);
    m_6034_(x + dx, y + dy, z + dz);
    onGround = motion.f_82480_ < 0 && dy == 0;
    // fall distance: grows while moving down, cleared on landing (no fall damage here).
    if (onGround) f_19789_ = 0.0F; else if (dy < 0) f_19789_ -= (float) dy;
    f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
    if (dy != motion.f_82480_ || dx != motion.f_82479_ || dz != motion.f_82481_) {
      Vec3 v = m_20184_();
      m_20334_(dx != motion.f_82479_ ? 0 : v.f_82479_, dy != motion.f_82480_ ? 0 : v.f_82480_, dz != motion.f_82481_ ? 0 : v.f_82481_);
    }
  }
  // The longest part of one axis step (found by halving) that keeps the box out of blocks.
  private double clipMove(AABB start, AABB box, double dx, double dy, double dz, int axis) {
    double d = axis == 0 ? dx : axis == 1 ? dy : dz;
    if (d == 0 || freeOf(start, box.m_82386_(dx, dy, dz))) return d;
    double lo = 0, hi = 1;
    // Twelve halvings keep the cut step within 1/4096 of its full length of the free distance,
    // while the game computes the exact distance and also tries stepping up onto blocks.
    for (int i = 0; i < 12; i++) {
      double mid = (lo + hi) / 2;
      if (freeOf(start, box.m_82386_(dx * mid, dy * mid, dz * mid))) lo = mid; else hi = mid;
    }
    return d * lo;
  }
  // True when the box touches no block collision box other than those the start box already overlaps.
  private boolean freeOf(AABB start, AABB box) {
    for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
        (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1)) {
      for (AABB b : level.m_8055_(p).m_60812_(level, p).m_83299_()) {
        AABB w = b.m_82338_(p);
        if (w.m_82381_(box) && !w.m_82381_(start)) return false;
      }
    }
    return true;
  }
  public void m_19920_(float speed, Vec3 input) {
    double len = input.m_82556_();
    if (len < 1.0E-7) return;
    Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
    double s = Math.sin(yRot * (Math.PI / 180.0));
    double c = Math.cos(yRot * (Math.PI / 180.0));
    m_20256_(m_20184_().m_82520_(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s));
  }
  public boolean m_20096_() { return onGround; }
  public Vec3 m_20154_() { return m_20252_(1.0F); }
  /**
   * The partial tick is ignored and the current rotation is used, while the game interpolates the
   * rotation.
   */
  public Vec3 m_20252_(float partialTick) {
    double pitch = xRot * (Math.PI / 180.0);
    double yaw = -yRot * (Math.PI / 180.0);
    double cp = Math.cos(pitch);
    return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
  }
  public Vec2 m_20155_() { return new Vec2(xRot, yRot); }
  public Vec3 m_20318_(float partialTick) {
    return new Vec3(f_19790_ + (x - f_19790_) * partialTick, f_19791_ + (y - f_19791_) * partialTick, f_19792_ + (z - f_19792_) * partialTick);
  }

  // ---- size / pose ----
  public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
  public float m_20205_() { return m_6972_(pose).f_20377_; }
  public float m_20206_() { return m_6972_(pose).f_20378_; }
  public float m_20192_() { return m_20206_() * 0.85F; }
  public double m_20188_() { return y + m_20192_(); }
  public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
  public Vec3 m_20299_(float partialTick) {
    return new Vec3(f_19790_ + (x - f_19790_) * partialTick, f_19791_ + (y - f_19791_) * partialTick + m_20192_(), f_19792_ + (z - f_19792_) * partialTick);
  }
  public AABB m_20191_() {
    double hw = m_20205_() / 2.0;
    return new AABB(x - hw, y, z - hw, x + hw, y + m_20206_(), z + hw);
  }
  public Pose m_20089_() { return pose; }
  public void m_20124_(Pose pose) { this.pose = pose; }

  // ---- distance ----
  public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
  public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
  public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
  public double m_20275_(double px, double py, double pz) {
    double dx = x - px, dy = y - py, dz = z - pz;
    return dx * dx + dy * dy + dz * dz;
  }

  // ---- lifecycle ----
  public void m_8119_() { f_19797_++; }
  public boolean m_6084_() { return !m_213877_(); }
  public boolean m_213877_() { return removalReason != null; }
  public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
  /**
   * Removal only records the first reason here, while the game also notifies the level so that it
   * drops the entity.
   */
  public final void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
  public void revive() { removalReason = null; }
  public void onAddedToWorld() {}
  public boolean m_142391_() { return true; }
  public float getStepHeight() { return 0.6F; }

  // ---- damage / flags ----
  public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
  /**
   * Invulnerability here has no bypass for damage types or creative players. The hurt method above
   * returns true for any source this lets through, while the game's base entity returns false.
   */
  public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable; }
  public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
  public boolean m_5825_() { return false; }
  /**
   * Fire ticks change only through these setters. Tick neither counts them down nor burns, and
   * fire immunity is fixed at false, while the game's base tick handles both.
   */
  public boolean m_6060_() { return remainingFireTicks > 0; }
  public boolean m_6051_() { return m_6060_() && !m_5833_(); }
  /**
   * No fire-protection reduction is applied here, unlike the game for living entities.
   */
  public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
  public void m_7311_(int ticks) { remainingFireTicks = ticks; }
  public int m_20094_() { return remainingFireTicks; }
  public void m_20095_() { remainingFireTicks = 0; }
  public void m_20301_(int air) { airSupply = air; }
  public boolean m_146886_() { return glowingTag; }
  public void m_146915_(boolean glowing) { this.glowingTag = glowing; }
  public boolean m_20145_() { return invisible; }
  public void m_6842_(boolean invisible) { this.invisible = invisible; }
  public void m_20225_(boolean silent) { this.silent = silent; }
  public boolean m_20068_() { return noGravity; }
  public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
  public boolean m_5833_() { return false; }
  public boolean m_6087_() { return false; }
  public boolean m_6094_() { return false; }
  public boolean m_5829_() { return false; }
  public boolean m_7337_(Entity other) { return other.m_5829_(); }
  public boolean m_7307_(Entity other) { return false; }
  public boolean m_20069_() { return false; }
  public boolean m_5842_() { return false; }
  public boolean m_6069_() { return false; }
  public boolean m_6047_() { return pose == Pose.CROUCHING; }
  // playerTouch: on a server tick a player touches this entity (the player's box, grown by 1, 0.5, 1, overlaps it).
  public void m_6123_(net.minecraft.world.entity.player.Player player) {}
  public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
    return net.minecraft.world.InteractionResult.PASS;
  }

  // ---- names ----
  public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
  public Component m_5446_() { return m_7755_(); }
  @Nullable public Component m_7770_() { return customName; }
  public boolean m_8077_() { return customName != null; }
  public void m_6593_(@Nullable Component name) { this.customName = name; }
  public boolean m_20151_() { return customNameVisible; }
  public void m_20340_(boolean visible) { this.customNameVisible = visible; }

  // ---- riding ----
  // This stand-in does not model riding: nothing is ever mounted.
  public boolean m_20159_() { return false; }
  public boolean m_20160_() { return false; }
  protected boolean m_7341_(Entity vehicle) { return true; }

  // ---- sound / drops ----
  public void m_5496_(SoundEvent sound, float volume, float pitch) {}
  /**
   * Both playSound above and this step sound are empty, so nothing is heard, and the silent flag
   * is only stored.
   */
  protected void m_7355_(BlockPos pos, BlockState state) {}
  @Nullable public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }
  /**
   * Unlike the game, this spawns the drop on the client side too and sets no pickup delay on it.
   */
  @Nullable public ItemEntity m_19983_(ItemStack stack) {
    if (stack.m_41619_() || level == null) return null;
    ItemEntity drop = new ItemEntity(level, x, y, z, stack);
    if (capturedDrops != null) capturedDrops.add(drop);
    else level.m_7967_(drop);
    return drop;
  }

  @Nullable
  public java.util.Collection<ItemEntity> captureDrops() {
    return capturedDrops;
  }

  @Nullable
  public java.util.Collection<ItemEntity> captureDrops(@Nullable java.util.Collection<ItemEntity> value) {
    java.util.Collection<ItemEntity> previous = capturedDrops;
    capturedDrops = value;
    return previous;
  }

  // ---- NBT ----
  public CompoundTag m_20240_(CompoundTag tag) {
    // Position and rotation are saved as PosX/PosY/PosZ, Yaw and Pitch, and the name as plain
    // text. The game uses Pos and Rotation lists and a JSON name, so tags saved by the game do not
    // load here.
    tag.m_128347_("PosX", x);
    tag.m_128347_("PosY", y);
    tag.m_128347_("PosZ", z);
    tag.m_128350_("Yaw", yRot);
    tag.m_128350_("Pitch", xRot);
    tag.m_128362_("UUID", uuid);
    if (customName != null) tag.m_128359_("CustomName", customName.getString());
    if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    if (!tags.isEmpty()) {
      net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
      for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t));
      tag.m_128365_("Tags", list);
    }
    m_7380_(tag);
    return tag;
  }
  public void m_20258_(CompoundTag tag) {
    // Reads back position, rotation, UUID, ForgeData and Tags, but not CustomName or the flags,
    // which the game's load restores.
    m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
    yRot = tag.m_128457_("Yaw");
    xRot = tag.m_128457_("Pitch");
    if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
    if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
    if (tag.m_128425_("Tags", 9)) {
      tags.clear();
      for (net.minecraft.nbt.Tag t : tag.m_128437_("Tags", 8)) tags.add(t.m_7916_());
    }
    m_146867_();
    m_7378_(tag);
  }
  @Nullable public String m_20078_() {
    net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(type);
    return key == null ? null : key.toString();
  }

  /**
   * Always null in this stub, while the game returns a packet that adds the entity on clients.
   */
  public Packet<ClientGamePacketListener> m_5654_() { return null; }
}
