/*
 * Defines the time bomb block, a small shape that keeps its state in a TimeBombEntity at the same
 * position. A plain right-click on an idle bomb opens the mode wheel on the client and plays the
 * interaction sound on the server. A sneak-click removes an idle bomb through ProtectedBlockGuard
 * and gives it back as an item. The block draws no baked model and leaves rendering to the block
 * entity. One ticker, installed on both sides, forwards each tick to TimeBombEntity.tick().
 */
package chrono.block;

import chrono.event.TimeBombClientHandler;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * The Chronosapien time bomb. Right-click opens the mode wheel (TimeBombScreen), whose choice comes
 * back as a TimeBombActionPacket and starts the time field; sneak + right-click picks an idle bomb
 * back up. Protected like the Maltruant part blocks.
 */
@ParametersAreNonnullByDefault
public class TimeBomb extends PersistentEntityFallingBlock implements EntityBlock {
    /**
     * Block.box works in sixteenths of a block: 3..13 on x and z and 0..11 on y gives a 10 x 10
     * footprint centred in the block, 11 pixels tall, returned as the block's shape.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 11, 13);

    public TimeBomb() {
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
        // Without a TimeBombEntity at this position there is no state to act on, so the click
        // passes on to other handlers.
        if (!(level.m_7702_(pos) instanceof TimeBombEntity bomb)) {
            return InteractionResult.PASS;
        }
        // Sneaking is tested before the broken/active check so that a spent bomb can still be
        // picked up; pickUp itself refuses a running one.
        if (player.m_6047_()) {
            return pickUp(state, level, pos, player, bomb);
        }
        // A spent or running bomb has nothing left to choose.
        if (bomb.isBroken || bomb.isActive) {
            return InteractionResult.PASS;
        }
        // The client flags the bomb and opens the wheel, while the server plays the sound with a
        // null player so every nearby client hears it, the clicker included.
        if (level.f_46443_) {
            // Only the client copy is flagged; TimeBombScreen clears it when it closes.
            bomb.isInteracting = true;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TimeBombClientHandler.openScreen(pos));
        } else {
            level.m_5594_(null, pos, SoundsRegistry.BOMB_INTERACTION.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Sided result: success on the client, consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Removes an idle bomb and gives it back as an item that keeps its isBroken state.
     */
    private InteractionResult pickUp(BlockState state, Level level, BlockPos pos, Player player, TimeBombEntity bomb) {
        if (bomb.isActive) {
            return InteractionResult.FAIL;
        }
        // Only the server removes the block and hands out the item; the client just returns the
        // sided result.
        if (!level.f_46443_) {
            // The flag is read while the block entity is still in place, before the removal runs.
            boolean broken = bomb.isBroken;
            if (!ProtectedBlockGuard.removeBlockInternal(level, pos, false)) {
                return InteractionResult.FAIL;
            }
            ItemStack stack = new ItemStack(BlockRegistry.TIME_BOMB_ITEM.get());
            // BlockEntityTag is loaded into the new block entity when the item is placed, so a
            // spent bomb stays spent after it is set down again.
            stack.m_41698_("BlockEntityTag").m_128379_("isBroken", broken);
            // If the inventory is full, the item is dropped at the player instead of being lost.
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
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
    public @NotNull RenderShape m_7514_(@NotNull BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new TimeBombEntity(pos, state);
    }

    /**
     * Both sides tick: the server runs the field, the client only grows the radius between
     * syncs so the sphere expands smoothly.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker. The one lambda runs on both client and server,
        // and TimeBombEntity.tick() decides what each side does.
        if (type != BlockRegistry.TIME_BOMB.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof TimeBombEntity bomb) {
                bomb.tick();
            }
        };
    }
}
