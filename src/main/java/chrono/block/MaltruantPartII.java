/*
 * Same as MaltruantPartI but for key slot 1 and a larger shape: it registers its position with
 * KeyWorldManager when placed and unregisters it when replaced by a different block, both where
 * f_46443_ is false, then broadcasts all slot positions and five triggered flags to every client.
 * Using it on the server removes it through ProtectedBlockGuard and gives one
 * MALTRUANT_PARTII_BLOCK item.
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
public class MaltruantPartII extends PersistentEntityFallingBlock implements EntityBlock {
    public MaltruantPartII() {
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
            // If the block at pos has changed or the guarded removal returns false, the method
            // returns FAIL before any item exists.
            if (!state.m_60713_(level.m_8055_(pos).m_60734_()) || !ProtectedBlockGuard.removeBlockInternal(level, pos, false))
                return InteractionResult.FAIL;

            ItemStack itemStack = new ItemStack(BlockRegistry.MALTRUANT_PARTII_BLOCK.get());
            // The stack falls back to m_36176_ when m_36356_ returns false.
            if (!player.m_36356_(itemStack))
                player.m_36176_(itemStack, false);

            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Both sides end here unless the server branch already returned FAIL.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Built once and used by both shape overrides; unlike MaltruantPartI, its bounds run from 0 to
     * 18 on x, 0.1 to 22.5 on y and -19 to 32.5 on z, which is past the 0 to 16 range on x and z.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0.1, -19, 18, 22.5, 32.5);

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
        return new MaltruantPartIIBlockEntity(pos, state);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_) {
            // Index 1 identifies this part in KeyWorldManager, while MaltruantPartI uses 0.
            KeyWorldManager.register((ServerLevel) level, 1, pos);
            syncToClients((ServerLevel) level);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a replacement by another block unregisters and syncs, and super is called
        // afterwards either way.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                KeyWorldManager.unregister((ServerLevel) level, pos);
                syncToClients((ServerLevel) level);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Same steps as MaltruantPartI.syncToClients: five triggered flags for slots 0 to 4 plus every
     * slot's positions, sent whole to all players after each register or unregister.
     */
    static void syncToClients(ServerLevel level) {
        KeySavedData data = KeySavedData.get(level);
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        ChronoNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(KeyWorldManager.getSlotsAsList(level), states)
        );
    }

}
