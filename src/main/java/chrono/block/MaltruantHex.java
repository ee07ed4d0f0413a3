/*
 * A placeable hex piece with the same pick-up interaction, animated rendering and registry
 * lifecycle as the gear. It registers under the number 4 and uses a taller box. It also holds
 * PartsSyncToClient, which MaltruantGear calls for its own updates. That method reads KeySavedData
 * for the five triggered flags and sends them, together with KeyWorldManager's slot list, to every
 * client after each registration change. MaltruantKey carries its own copy of the same body, so a
 * change to the packet contents has to be made in both places.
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
public class MaltruantHex extends PersistentEntityFallingBlock implements EntityBlock {
    public MaltruantHex() {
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
        // When level.f_46443_ is true, nothing below runs and the method only computes the final
        // result.
        if (!level.f_46443_) {
            // Gives up when the block at pos is not the one in the supplied state, before anything
            // is removed.
            if (!state.m_60713_(level.m_8055_(pos).m_60734_())) {
                return InteractionResult.FAIL;
            }
            // The item is built only after ProtectedBlockGuard reports a successful removal, so a
            // failed removal yields FAIL and no item.
            if (!ProtectedBlockGuard.removeBlockInternal(level, pos, false)) {
                return InteractionResult.FAIL;
            }
            ItemStack stack = new ItemStack(BlockRegistry.MALTRUANT_HEX_BLOCK.get());
            // If m_36356_ refuses the stack, it goes to m_36176_ with false as the second
            // argument.
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // On the effect path and the skip path alike, the result comes from level.f_46443_.
        return InteractionResult.m_19078_(level.f_46443_);
    }
    
    /**
     * Shared by both shape overrides. Its top at 4.5 lies between the gear's 4 and the key's 6.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0.1, 0, 16, 4.5, 16);
    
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
        return new MaltruantHexBlockEntity(pos, state);
    }
    
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                        BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // This guard is what the ServerLevel casts below rely on. Registration follows
        // super.m_6807_.
        if (!level.f_46443_) {
            // 4 is the hex's slot argument, the highest index covered by the five-entry triggered
            // array in PartsSyncToClient.
            KeyWorldManager.register((ServerLevel) level,
                    4, pos);
            syncToClients((ServerLevel) level);
        }
    }
    
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean isMoving) {
        // Runs only when newState's block fails the m_60713_ test against state, and always before
        // super.m_6810_.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            KeyWorldManager.unregister((ServerLevel) level, pos);
            syncToClients((ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
    
    private void syncToClients(ServerLevel level) {
        // Calls the static broadcast below, the same one MaltruantGear uses.
        PartsSyncToClient(level);
    }
    
    /**
     * Sends key slot positions and triggered states to all clients.
     */
    static void PartsSyncToClient(ServerLevel level) {
        // KeySavedData is fetched again on every call, so the flags match the saved data at the
        // moment of the change.
        KeySavedData data = KeySavedData.get(level);
        // The array length and the loop bound are both fixed at 5, so indices 0 through 4 are
        // queried whatever slots are registered.
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        // PacketDistributor.ALL addresses every connected client. getSlotsAsList is read at send
        // time, after the register or unregister call that led here.
        ChronoNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(
                        KeyWorldManager.getSlotsAsList(level),
                        states
                )
        );
    }
}
