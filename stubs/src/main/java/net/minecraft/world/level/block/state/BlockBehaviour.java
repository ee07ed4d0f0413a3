// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
  protected final Properties properties;

  public BlockBehaviour(Properties properties) {
    this.properties = properties;
  }

  public Properties properties() { return properties; }

  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    return InteractionResult.PASS;
  }

  public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
  }

  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
  }

  public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
  }

  public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
  }

  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return Shapes.m_83144_();
  }

  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return properties.hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
  }

  public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return m_5939_(state, level, pos, context);
  }

  public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

  /**
   * The game also refuses when the held item is this block's own item, a check absent here.
   */
  public boolean m_6864_(BlockState state, BlockPlaceContext context) {
    return state.m_247087_();
  }

  public boolean m_5946_(BlockState state, Fluid fluid) {
    return state.m_247087_();
  }

  /**
   * Only land paths can pass here, unlike the game, which can also let water and air paths
   * through.
   */
  public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
    return type == PathComputationType.LAND && !state.m_60812_(level, pos).m_83281_();
  }

  public float m_7325_() { return properties.explosionResistance; }

  public static class Properties {
    MapColor mapColor = MapColor.f_283808_;
    boolean hasCollision = true;
    SoundType soundType = SoundType.f_56742_;
    ToIntFunction<BlockState> lightEmission = state -> 0;
    float explosionResistance;
    float destroyTime;
    boolean requiresCorrectToolForDrops;
    boolean isRandomlyTicking;
    boolean canOcclude = true;
    boolean isAir;
    boolean replaceable;
    boolean noLootTable;
    PushReaction pushReaction = PushReaction.NORMAL;

    private Properties() {
    }

    public static Properties m_284310_() { return new Properties(); }

    public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }

    public Properties m_60913_(float destroyTime, float explosionResistance) {
      this.destroyTime = destroyTime;
      this.explosionResistance = Math.max(0.0F, explosionResistance);
      return this;
    }

    public Properties m_60966_() { return m_60913_(0.0F, 0.0F); }

    public Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }

    public Properties m_60918_(SoundType type) { this.soundType = type; return this; }

    public Properties m_60977_() { this.isRandomlyTicking = true; return this; }

    public Properties m_280170_() { this.replaceable = true; return this; }

    public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

    public Properties m_60955_() { this.canOcclude = false; return this; }

    public Properties m_222994_() { this.noLootTable = true; return this; }

    public Properties m_60996_() { this.isAir = true; return this; }

    public Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }

    public Properties m_60953_(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
  }

  public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
    protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
      super(owner, values);
    }

    protected abstract BlockState m_7160_();

    public Block m_60734_() { return f_61112_; }

    public boolean m_60713_(Block block) { return f_61112_ == block; }

    // Tag contents come from data packs; a block is in the tags the host bound to it (none unless bound).
    public boolean m_204336_(TagKey<Block> tag) { return f_61112_.standinBoundTags().contains(tag.location()); }

    public boolean m_60795_() { return f_61112_.properties().isAir; }

    public boolean m_247087_() { return f_61112_.properties().replaceable; }
    public boolean m_60629_(net.minecraft.world.item.context.BlockPlaceContext context) { return f_61112_.m_6864_(m_7160_(), context); }

    /**
     * Always the empty fluid here, while the game asks the block, so fluid or waterlogged blocks
     * report their fluid there.
     */
    public FluidState m_60819_() { return Fluids.f_76191_.m_76145_(); }

    public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.properties().destroyTime; }

    public RenderShape m_60799_() { return f_61112_.m_7514_(m_7160_()); }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
      return f_61112_.m_5940_(m_7160_(), level, pos, context);
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
      return f_61112_.m_5939_(m_7160_(), level, pos, context);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
      return m_60742_(level, pos, CollisionContext.m_82749_());
    }

    public long m_60726_(BlockPos pos) {
      long seed = (long) (pos.m_123341_() * 3129871) ^ (long) pos.m_123343_() * 116129781L ^ (long) pos.m_123342_();
      seed = seed * seed * 42317861L + seed * 11L;
      return seed >> 16;
    }
  }
}
