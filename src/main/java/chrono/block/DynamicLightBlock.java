/*
 * An invisible light source of level 10 with the same behaviour as DimDynamicLightBlock: no
 * shapes, replaceable by any placement, removed on its server tick, and inert to entities. Only
 * LIGHT_LEVEL differs between the two classes.
 */
package chrono.block;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.IPlantable;

public class DynamicLightBlock extends Block {
    /**
     * Brighter than the dim variant's 7; the properties lambda returns this for every state.
     */
    public static final int LIGHT_LEVEL = 10;
    /**
     * A shared empty shape, returned for the collision, interaction and outline queries alike.
     */
    private static final VoxelShape EMPTY_SHAPE = Shapes.m_83040_();

    public DynamicLightBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283808_)
                .m_280170_()
                .m_60910_()
                .m_60955_()
                .m_222994_()
                .m_60966_()
                .m_60996_()
                .m_60918_(SoundType.f_279557_)
                .m_278166_(PushReaction.DESTROY)
                .m_60953_(state -> LIGHT_LEVEL));
    }

    @Nonnull
    @Override
    public RenderShape m_7514_(@Nonnull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nonnull
    @Override
    public VoxelShape m_5940_(@Nonnull BlockState state, @Nonnull BlockGetter level, @Nonnull BlockPos pos, @Nonnull CollisionContext context) {
        return EMPTY_SHAPE;
    }

    @Nonnull
    @Override
    public VoxelShape m_5939_(@Nonnull BlockState state, @Nonnull BlockGetter level, @Nonnull BlockPos pos, @Nonnull CollisionContext context) {
        return EMPTY_SHAPE;
    }

    @Nonnull
    @Override
    public VoxelShape m_5909_(@Nonnull BlockState state, @Nonnull BlockGetter level, @Nonnull BlockPos pos, @Nonnull CollisionContext context) {
        return EMPTY_SHAPE;
    }

    @Override
    public boolean m_6864_(@Nonnull BlockState state, @Nonnull BlockPlaceContext useContext) {
        return true;
    }

    @Override
    public void m_213897_(@Nonnull BlockState state, @Nonnull ServerLevel level, @Nonnull BlockPos pos, @Nonnull RandomSource random) {
        level.m_7471_(pos, false);
    }

    @Override
    public boolean canSustainPlant(@Nonnull BlockState state, @Nonnull BlockGetter level, @Nonnull BlockPos pos, @Nonnull Direction facing, @Nonnull IPlantable plantable) {
        return false;
    }

    @Override
    public boolean m_7420_(@Nonnull BlockState state, @Nonnull BlockGetter level, @Nonnull BlockPos pos) {
        return true; 
    }

    @Override
    public void m_7892_(@Nonnull BlockState state, @Nonnull Level level, @Nonnull BlockPos pos, @Nonnull Entity entity) {
    }
}
