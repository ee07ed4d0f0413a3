/*
 * A placeable key piece that shares its pick-up interaction, animated rendering and registry
 * lifecycle with the gear and hex. It registers under the number 2 and has a box wider than either
 * of them. Placing it registers it, and replacing it with another block unregisters it; both go
 * through KeyWorldManager followed by a full broadcast to all clients. Its static syncToClients
 * has the same body as MaltruantHex.PartsSyncToClient, so both must change together to keep the
 * packets identical.
 */
package chrono.block;

import chrono.network.ChronoNetwork;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.world.KeySavedData;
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
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

@ParametersAreNonnullByDefault
public class MaltruantKey extends PersistentEntityFallingBlock implements EntityBlock {
    public MaltruantKey() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(-1.0F, 1200.0F)
                .m_60999_());
    }
    
    @NotNull
    @Override
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level,
                                 @NotNull BlockPos pos, @NotNull Player player,
                                 @NotNull InteractionHand hand,
                                 @NotNull BlockHitResult hit) {
        // Nothing below happens when level.f_46443_ is true. The method then just returns the
        // computed result.
        if (!level.f_46443_) {
            // Returns FAIL without side effects if the block at pos no longer matches the state
            // passed in.
            if (!state.m_60713_(level.m_8055_(pos).m_60734_())) {
                return InteractionResult.FAIL;
            }
            // The stack is created only after ProtectedBlockGuard.removeBlockInternal returns
            // true, so a refused removal hands out nothing.
            if (!ProtectedBlockGuard.removeBlockInternal(level, pos, false)) {
                return InteractionResult.FAIL;
            }
            ItemStack stack = new ItemStack(BlockRegistry.MALTRUANT_KEY_BLOCK.get());
            // A false result from m_36356_ sends the same stack to m_36176_.
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // The result on both the effect and skip paths is built from level.f_46443_.
        return InteractionResult.m_19078_(level.f_46443_);
    }
    
    /**
     * Unlike the gear and hex boxes, which run from 0 to 16 on the first and third arguments, this
     * one runs from -2 to 18. That is two units past each side, with a top at 6. Both shape
     * overrides return it.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(-2, 0.1, -2, 18, 6, 18);
    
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
        return new MaltruantKeyBlockEntity(pos, state);
    }
    
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                        BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // The ServerLevel casts below rely on this guard. Registering follows super.m_6807_.
        if (!level.f_46443_) {
            // 2 is the key's slot argument. The gear and hex pass 3 and 4.
            KeyWorldManager.register((ServerLevel) level, 2, pos);
            syncToClients((ServerLevel) level);
        }
    }
    
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean isMoving) {
        // Unregisters only when newState's block fails the m_60713_ test against state. This
        // happens before super.m_6810_.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            KeyWorldManager.unregister((ServerLevel) level, pos);
            syncToClients((ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
    
    /**
     * Static, so it can be called without an instance. It rebuilds the whole packet from saved
     * data rather than sending only this block's change.
     */
    static void syncToClients(ServerLevel level) {
        // Include the triggered state of each slot alongside the positions
        KeySavedData data = KeySavedData.get(level);
        // Fixed at 5 entries, so indices 0 through 4 are checked even when fewer slots are
        // registered.
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        // Sent to every connected player, with the slot list read after the register or unregister
        // call that triggered this broadcast.
        ChronoNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(
                        KeyWorldManager.getSlotsAsList(level),
                        states
                )
        );
    }
}
