/*
 * A placeable gear piece that a player can pick back up as an item, that animates through its own
 * block entity, and that keeps the key registry and all clients up to date with its position. When
 * it is added while level.f_46443_ is false, it registers its position with KeyWorldManager under
 * the number 3 and then broadcasts the full slot state. When it is replaced by a different block,
 * it unregisters and broadcasts again. The broadcast is MaltruantHex.PartsSyncToClient, so gear
 * and hex send identical packets.
 */
package chrono.block;

import chrono.world.KeyWorldManager;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

@ParametersAreNonnullByDefault
public class MaltruantGear extends PersistentEntityFallingBlock implements EntityBlock {
    
    /**
     * One fixed box is returned by both shape overrides below, so their results always match.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0.1, 0, 16, 4, 16);
    
    public MaltruantGear() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(-1.0F, 1200.0F)
                .m_60999_());
    }
    
    @NotNull
    @Override
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level,
                                 @NotNull BlockPos pos, @NotNull Player player,
                                 @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // Every effect in this method happens only when level.f_46443_ is false. Otherwise the
        // method goes straight to the final return and nothing changes.
        if (!level.f_46443_) {
            // Fails if the block now at pos differs from the one in the given state, so nothing is
            // removed or handed out in that case.
            if (!state.m_60713_(level.m_8055_(pos).m_60734_())) {
                return InteractionResult.FAIL;
            }
            // Removal goes through ProtectedBlockGuard and comes before the item is created. A
            // false result returns FAIL and the player gets nothing.
            if (!ProtectedBlockGuard.removeBlockInternal(level, pos, false)) {
                return InteractionResult.FAIL;
            }
            ItemStack stack = new ItemStack(BlockRegistry.MALTRUANT_GEAR_BLOCK.get());
            // If player.m_36356_ returns false, the same stack is passed to player.m_36176_
            // instead.
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
            // The null first argument passes no player to m_5594_. The sound is played at pos with
            // volume and pitch of 1.
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Both the effect path and the skip path end here, with the result built from
        // level.f_46443_. The two FAIL returns above are the only other outcomes.
        return InteractionResult.m_19078_(level.f_46443_);
    }
    
    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState pState,
                                                   @NotNull BlockGetter pLevel,
                                                   @NotNull BlockPos pPos,
                                                   @NotNull CollisionContext pContext) {
        return SHAPE;
    }
    
    @Override
    public @NotNull VoxelShape m_5939_(@NotNull BlockState pState,
                                                 @NotNull BlockGetter pLevel,
                                                 @NotNull BlockPos pPos,
                                                 @NotNull CollisionContext pContext) {
        return SHAPE;
    }
    
    @Override
    public @NotNull RenderShape m_7514_(@NotNull BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
    
    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos,
                                      @NotNull BlockState state) {
        return new MaltruantGearBlockEntity(pos, state);
    }
    
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                        BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Runs after super.m_6807_. The ServerLevel casts below depend on this f_46443_ guard.
        if (!level.f_46443_) {
            // 3 is this block's slot argument. MaltruantKey passes 2 and MaltruantHex passes 4 for
            // their own positions.
            KeyWorldManager.register((ServerLevel) level,
                    3, pos);
            syncToClients((ServerLevel) level);
        }
    }
    
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean isMoving) {
        // Skipped when state.m_60713_ matches newState's m_60734_. Unregistering and syncing both
        // happen before super.m_6810_ is called.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            KeyWorldManager.unregister((ServerLevel) level, pos);
            syncToClients((ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
    
    /**
     * Sends every registered slot position plus five triggered flags to all clients, not just this
     * block's change.
     */
    private void syncToClients(ServerLevel level) {
        MaltruantHex.PartsSyncToClient(level);
    }
}
