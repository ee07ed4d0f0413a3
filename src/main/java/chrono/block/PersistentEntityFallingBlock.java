/*
 * Base class for falling blocks that carry their block entity data with them when they fall and
 * that resist most ways of being broken or moved. The tick override snapshots the block entity,
 * spawns the falling entity under ProtectedBlockGuard and copies the snapshot onto it. A player
 * can break the block only when m_7500_ is true, and then the inherited break logic runs inside
 * the guard.
 */
package chrono.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;

public abstract class PersistentEntityFallingBlock extends FallingBlock implements EntityBlock {
    protected PersistentEntityFallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The block falls only if m_53241_ accepts the state at pos.m_7495_() and m_123342_ is not
        // below m_141937_.
        if (!m_53241_(level.m_8055_(pos.m_7495_())) || pos.m_123342_() < level.m_141937_()) {
            return;
        }

        // The data is read before m_201971_ runs, so it reflects the block entity as it stood at
        // pos; it stays null when there is no block entity.
        CompoundTag blockEntityData = null;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) blockEntityData = blockEntity.m_187482_();

        // The one-element array lets the lambda return the created entity, and running inside the
        // guard makes isInternal() true during creation.
        final FallingBlockEntity[] fallingHolder = new FallingBlockEntity[1];
        ProtectedBlockGuard.runInternal(() ->
            fallingHolder[0] = FallingBlockEntity.m_201971_(level, pos, state));
        FallingBlockEntity fallingBlock = fallingHolder[0];

        // Only non-empty data is copied, and only onto an entity that was actually created; the
        // m_6426_ result is stored rather than the snapshot itself.
        if (blockEntityData != null
                && !blockEntityData.m_128456_()
                && fallingBlock != null) {
            fallingBlock.f_31944_ = blockEntityData.m_6426_();
        }
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Float.MAX_VALUE exceeds any explosion's power, and onBlockExploded below does nothing.
        return Float.MAX_VALUE;
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext useContext) {
        return false;
    }

    @Override
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // A null player, or one for whom m_7500_ is false, gets false and the inherited removal
        // never runs; otherwise the removal runs under the guard and its result is passed back
        // through an array.
        if (player != null && player.m_7500_()) {
            final boolean[] result = {false};
            ProtectedBlockGuard.runInternal(() ->
                result[0] = super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid));
            return result[0];
        }
        return false;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Uses the same gate as onDestroyedByPlayer, so the inherited m_5707_ runs under the guard
        // only for such players.
        if (player != null && player.m_7500_()) {
            ProtectedBlockGuard.runInternal(() ->
                super.m_5707_(level, pos, state, player));
        }
    }
}
