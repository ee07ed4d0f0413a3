/*
 * A block whose only state is a horizontal FACING value. The constructor makes north the default,
 * the state definition declares FACING so states can hold it, and placement sets it from the
 * placement context's direction passed through m_122424_.
 */
package chrono.block;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

@ParametersAreNonnullByDefault
public class AncientChronoMuralBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public AncientChronoMuralBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(16.0f, 1200.0f)
                .m_60918_(SoundType.f_154661_)
                .m_60977_());
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here, because setting a property that a block's state definition
        // lacks throws; without this, both the constructor and placement would fail.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }
}
