/*
 * Defines an animated falling block that records its position as key slot 0 in KeyWorldManager
 * when placed and drops that record when replaced by another block, both only where f_46443_ is
 * false. After either change, syncToClients broadcasts the positions of every slot and the
 * triggered flags of slots 0 to 4 to all clients. Using the block on the server removes it through
 * ProtectedBlockGuard and gives the player one MALTRUANT_PARTI_BLOCK item.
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
public class MaltruantPartI extends PersistentEntityFallingBlock implements EntityBlock {
    public MaltruantPartI() {
        super(BlockBehaviour.Properties
                .m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(-1.0F, 1200.0F)
                .m_60999_());
    }

    @NotNull
    @Override
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                      @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        if (!level.f_46443_) {
            // Fails if the block at pos no longer matches state, or if the guarded removal returns
            // false. Removal happens before the item is created, so no item is handed out for a
            // removal that did not happen.
            if (!state.m_60713_(level.m_8055_(pos).m_60734_()) || !ProtectedBlockGuard.removeBlockInternal(level, pos, false))
                return InteractionResult.FAIL;

            ItemStack itemStack = new ItemStack(BlockRegistry.MALTRUANT_PARTI_BLOCK.get());
            // When m_36356_ returns false, the same stack goes to m_36176_ instead.
            if (!player.m_36356_(itemStack))
                player.m_36176_(itemStack, false);

            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Reached on both sides; FAIL is only returned from the branch where f_46443_ is false.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Built once and returned by both shape overrides; it spans 0 to 16 on x and z and 0.1 to 9.5
     * on y.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0.1, 0, 16, 9.5, 16);

    @NotNull
    @Override
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                               @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @NotNull
    @Override
    public VoxelShape m_5939_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                                  @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @NotNull
    @Override
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new MaltruantPartIBlockEntity(pos, state);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_) {
            // Slot 0 is fixed for this part, while MaltruantPartII registers slot 1.
            KeyWorldManager.register((ServerLevel) level, 0, pos);
            syncToClients((ServerLevel) level);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A change that keeps the same block skips unregistering and syncing, and super runs
        // afterwards in every case.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                KeyWorldManager.unregister((ServerLevel) level, pos);
                syncToClients((ServerLevel) level);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Sends full key state to all clients.
     *
     * @param level The server level
     */
    static void syncToClients(ServerLevel level) {
        // Reads exactly five flags, for slots 0 to 4, and takes the positions at send time, so the
        // packet already reflects the register or unregister the caller just made.
        KeySavedData data = KeySavedData.get(level);
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        // PacketDistributor.ALL reaches every connected player, and each call sends the full state
        // rather than only what changed.
        ChronoNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(KeyWorldManager.getSlotsAsList(level), states)
        );
    }
}
