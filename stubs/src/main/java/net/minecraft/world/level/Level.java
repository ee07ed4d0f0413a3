// Stand-in for Minecraft's net.minecraft.world.level.Level: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

// Plain in-memory level: a block map, a block-entity map and an entity list. Sounds and particles do nothing.
public abstract class Level implements LevelAccessor {
  public final boolean f_46443_;
  public final RandomSource f_46441_ = RandomSource.m_216335_(System.nanoTime());

  private final ResourceKey<Level> dimension;
  private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess();
  private final WorldBorder worldBorder = new WorldBorder();
  private final Holder<Biome> biome = Holder.m_205709_(new Biome());
  private final Map<BlockPos, BlockState> blocks = new HashMap<>();
  private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
  protected final List<Entity> entities = new ArrayList<>();
  private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
  protected long gameTime;
  protected long dayTime;
  // Stand-in host hook: a flat world answers floorState below floorTop where no block was set.
  @Nullable private BlockState floorState;
  private int floorTop;

  private record ScheduledTick(BlockPos pos, Block block, long triggerTick) {
  }

  protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
    this.dimension = dimension;
    this.f_46443_ = isClientSide;
  }

  public ResourceKey<Level> m_46472_() { return dimension; }

  public boolean m_5776_() { return f_46443_; }

  public RandomSource m_213780_() { return f_46441_; }

  public long m_46467_() { return gameTime; }

  public long m_46468_() { return dayTime; }

  @Nullable
  public MinecraftServer m_7654_() { return null; }

  public RegistryAccess m_9598_() { return registryAccess; }

  // The server level gives the server's scoreboard; the client level keeps its own copy.
  @Nullable
  public net.minecraft.world.scores.Scoreboard m_6188_() { return null; }

  public WorldBorder m_6857_() { return worldBorder; }

  public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

  public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

  /**
   * Fixed at -64, and the top at 320, whatever the dimension; Minecraft takes both from the
   * dimension type.
   */
  public int m_141937_() { return -64; }

  public int m_151558_() { return 320; }

  public float m_7717_(Direction direction, boolean shade) { return 1.0F; }

  // ---- blocks ----

  @Override
  public BlockState m_8055_(BlockPos pos) {
    BlockState s = blocks.get(pos);
    if (s != null) return s;
    if (floorState != null && pos.m_123342_() < floorTop && pos.m_123342_() >= m_141937_()) return floorState;
    // Outside the build range this gives plain air, where Minecraft gives void air.
    return Blocks.f_50016_.m_49966_();
  }

  @Override
  @Nullable
  public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

  public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }

  // recursionLeft: how deep neighbour shape updates may go (the stand-in makes none).
  public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
    if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
    BlockPos key = pos.m_7949_();
    BlockState old = m_8055_(key);
    if (old == state) return false;
    // Only plain air is left out of the map; other blocks flagged as air (light blocks, cave air) are stored.
    if (state.m_60734_() == Blocks.f_50016_ && (floorState == null || key.m_123342_() >= floorTop)) blocks.remove(key);
    else blocks.put(key, state);
    Block oldBlock = old.m_60734_();
    Block newBlock = state.m_60734_();
    if (oldBlock != newBlock) {
      BlockEntity oldBe = blockEntities.remove(key);
      if (oldBe != null) oldBe.m_7651_();
    }
    // Both hooks always get false for isMoving, even under flag 64, which Minecraft passes on as
    // true.
    if (!f_46443_) oldBlock.m_6810_(old, this, key, state, false);
    if (newBlock instanceof EntityBlock eb && !blockEntities.containsKey(key)) {
      BlockEntity be = eb.m_142194_(key, state);
      if (be != null) {
        be.m_142339_(this);
        blockEntities.put(key, be);
        be.onLoad();
      }
    }
    if (!f_46443_) newBlock.m_6807_(state, this, key, old, false);
    // Only flag 2 acts here; flag 1 does not notify neighbours as it does in Minecraft.
    if ((flags & 2) != 0) m_7260_(key, old, state, flags);
    if (blockListener != null) blockListener.accept(key, state);
    return true;
  }

  public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

  public boolean m_7471_(BlockPos pos, boolean isMoving) {
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
  }

  // Block drops are not modelled; the block is simply replaced by air.
  public boolean m_46961_(BlockPos pos, boolean dropBlock) {
    // Fluid is lost too: Minecraft sets the fluid's own block, so water in a waterlogged block
    // stays.
    if (m_8055_(pos).m_60795_()) return false;
    return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
  }

  public boolean m_46749_(BlockPos pos) {
    // Any in-range position counts as loaded; Minecraft also needs its chunk to be loaded.
    return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_();
  }

  // sendBlockUpdated: the game sends the block (and its block entity's update packet) to the clients.
  public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    if (blockUpdateListener != null) blockUpdateListener.accept(pos.m_7949_());
  }

  // Stand-in host hook: told of each m_7260_ (sendBlockUpdated), to bring the client copy up to date.
  @Nullable private java.util.function.Consumer<BlockPos> blockUpdateListener;

  public void setBlockUpdateListener(@Nullable java.util.function.Consumer<BlockPos> listener) {
    this.blockUpdateListener = listener;
  }

  public void m_186460_(BlockPos pos, Block block, int delay) {
    scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
  }

  public int m_6924_(Heightmap.Types type, int x, int z) {
    // Ignores the heightmap type, taking the first non-air block from the top; Minecraft's
    // ocean-floor type, for one, skips water.
    for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
      if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
    }
    return m_141937_();
  }

  public boolean m_45756_(@Nullable Entity entity, AABB box) {
    // Only block shapes count; Minecraft also tests entity collision boxes and the world border.
    for (BlockPos p : positionsIn(box)) {
      VoxelShape shape = m_8055_(p).m_60812_(this, p);
      for (AABB b : shape.m_83299_()) {
        if (b.m_82338_(p).m_82381_(box)) return false;
      }
    }
    return true;
  }

  public boolean m_46855_(AABB box) {
    for (BlockPos p : positionsIn(box)) {
      if (!m_8055_(p).m_60819_().m_76178_()) return true;
    }
    return false;
  }

  private static Iterable<BlockPos> positionsIn(AABB box) {
    return BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
        (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1);
  }

  // ---- stand-in host hooks: flat floor and one game tick ----

  // Stand-in host hook: told of each block change (the client copy of the world follows the server's this way).
  @Nullable private java.util.function.BiConsumer<BlockPos, BlockState> blockListener;

  public void setBlockListener(@Nullable java.util.function.BiConsumer<BlockPos, BlockState> listener) {
    this.blockListener = listener;
  }

  public void setFlatFloor(@Nullable BlockState state, int topY) {
    this.floorState = state;
    this.floorTop = topY;
  }

  // One tick of this level: time, due scheduled block ticks (server side), block-entity tickers,
  // each loaded entity's tick; removed entities are then unloaded.
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void tickLevel() {
    gameTime++;
    dayTime++;
    if (!f_46443_ && this instanceof net.minecraft.server.level.ServerLevel server) {
      List<ScheduledTick> due = new ArrayList<>();
      for (ScheduledTick t : scheduledTicks) if (t.triggerTick() <= gameTime) due.add(t);
      scheduledTicks.removeAll(due);
      for (ScheduledTick t : due) {
        BlockState state = m_8055_(t.pos());
        if (state.m_60734_() == t.block()) state.m_60734_().m_213897_(state, server, t.pos(), f_46441_);
      }
    }
    for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
      BlockPos pos = be.m_58899_();
      BlockState state = m_8055_(pos);
      if (state.m_60734_() instanceof EntityBlock eb) {
        net.minecraft.world.level.block.entity.BlockEntityTicker ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, pos, state, be);
      }
    }
    for (Entity e : new ArrayList<>(entities)) {
      if (!e.m_213877_()) e.m_8119_();
    }
    entities.removeIf(Entity::m_213877_);
  }

  // ---- entities ----

  public boolean m_7967_(Entity entity) {
    // An entity already added gives true here; Minecraft's server level refuses a duplicate and
    // gives false.
    if (entities.contains(entity)) return true;
    // Forge: EntityJoinLevelEvent before the entity is added; cancelling it keeps the entity out.
    if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this, false))) return false;
    entities.add(entity);
    return true;
  }

  @Nullable
  public Entity m_6815_(int id) {
    for (Entity e : entities) {
      if (e.m_19879_() == id) return e;
    }
    return null;
  }

  public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
    List<Entity> out = new ArrayList<>();
    for (Entity e : new ArrayList<>(entities)) {
      if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
    }
    return out;
  }

  public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

  public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
    List<T> out = new ArrayList<>();
    for (Entity e : new ArrayList<>(entities)) {
      if (clazz.isInstance(e) && e.m_20191_().m_82381_(box)) {
        T t = clazz.cast(e);
        if (filter.test(t)) out.add(t);
      }
    }
    return out;
  }

  public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return m_6443_(clazz, box, e -> true); }

  @Nullable
  public Player m_45930_(Entity entity, double maxDistance) {
    Player best = null;
    // Spectators are included here; Minecraft leaves them out of this search.
    double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
    for (Entity e : entities) {
      if (e instanceof Player p) {
        double d = p.m_20182_().m_82557_(entity.m_20182_());
        if (d < bestSq) {
          bestSq = d;
          best = p;
        }
      }
    }
    return best;
  }

  public List<? extends Player> m_6907_() {
    List<Player> out = new ArrayList<>();
    for (Entity e : entities) {
      if (e instanceof Player p) out.add(p);
    }
    return out;
  }

  public void m_7605_(Entity entity, byte eventId) {
  }

  // ---- sounds and particles: no output here ----

  public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
  }

  public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
  }

  public void m_6269_(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
  }

  public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
  }

  public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
  }
}
