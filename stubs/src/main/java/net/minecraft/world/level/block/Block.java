// Stand-in for Minecraft's net.minecraft.world.level.block.Block: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
  // Global state id table (the host's Block.BLOCK_STATE_REGISTRY).
  private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
  private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

  protected final StateDefinition<Block, BlockState> f_49792_;
  private BlockState defaultBlockState;
  @Nullable private Item item;
  // The block tags this block is bound to (what the loaded data packs' tag files list it in), by tag id.
  private final java.util.Set<ResourceLocation> boundTags = new java.util.HashSet<>();

  public java.util.Set<ResourceLocation> standinBoundTags() { return boundTags; }

  public Block(BlockBehaviour.Properties properties) {
    super(properties);
    StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
    this.m_7926_(builder);
    this.f_49792_ = builder.m_61101_(BlockState::new);
    synchronized (STATE_BY_ID) {
      for (BlockState s : f_49792_.m_61056_()) {
        ID_BY_STATE.put(s, STATE_BY_ID.size());
        STATE_BY_ID.add(s);
      }
    }
    this.m_49959_(this.f_49792_.m_61090_());
  }

  public static int m_49956_(@Nullable BlockState state) {
    if (state == null) return 0;
    Integer id = ID_BY_STATE.get(state);
    // A state missing from the table gives -1 here, where Minecraft gives 0 as for null.
    return id == null ? -1 : id;
  }

  public static BlockState m_49803_(int id) {
    BlockState s = id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : null;
    return s == null ? Blocks.f_50016_.m_49966_() : s;
  }

  // Box in sixteenths of a block.
  public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
    return Shapes.m_83048_(x0 / 16.0D, y0 / 16.0D, z0 / 16.0D, x1 / 16.0D, y1 / 16.0D, z1 / 16.0D);
  }

  public static boolean m_49916_(VoxelShape shape) {
    if (shape.m_83281_()) return false;
    // Full only when one box covers the cube; Minecraft compares the whole shape, so boxes jointly
    // filling it count and one reaching past it does not.
    for (AABB b : shape.m_83299_()) {
      if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
    }
    return false;
  }

  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
  }

  protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

  public final BlockState m_49966_() { return defaultBlockState; }

  public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

  @Nullable
  public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
  }

  public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
    return !m_49916_(state.m_60651_(level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82749_()))
        && state.m_60819_().m_76178_();
  }

  public String m_7705_() {
    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
    return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
  }

  public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }

  // The host looks this up in Item.BY_BLOCK; here the item registry is searched for the block item.
  @Override
  public Item m_5456_() {
    if (item == null) {
      for (Item candidate : ForgeRegistries.ITEMS) {
        if (candidate instanceof BlockItem bi && bi.m_40614_() == this) {
          item = candidate;
          break;
        }
      }
    }
    // With no block item this gives null, where Minecraft gives the air item; null is not cached,
    // so the search repeats.
    return item;
  }

  // ---- Forge IForgeBlock defaults ----

  public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
    return m_7325_();
  }

  public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
  }

  public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
    // Always true here; Forge's default bars the ender dragon and the wither from blocks immune to
    // them.
    return true;
  }

  @Nullable
  public PushReaction getPistonPushReaction(BlockState state) {
    return null;
  }

  public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
    m_5707_(level, pos, state, player);
    // The fluid is ignored: Forge places the fluid's own block, so water stays where this leaves
    // air.
    return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), level.f_46443_ ? 11 : 3);
  }

  public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing, IPlantable plantable) {
    return false;
  }
}
