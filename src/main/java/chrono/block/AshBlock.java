/*
 * A block that removes itself a few seconds after it is placed. m_6807_ schedules one block tick
 * on the server, and when that tick arrives m_213897_ removes the block at pos and sends a small
 * burst of particles centred on it.
 */
package chrono.block;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

@ParametersAreNonnullByDefault
public class AshBlock extends Block {
    public AshBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283761_)
                .m_60913_(0.0f, 0.0f)
                .m_60918_(SoundType.f_56746_)
                .m_60977_());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (level.m_5776_()) return; // server only
        // 60 + random(0..40) ticks => 3..5 seconds
        int delay = 60 + level.m_213780_().m_188503_(41);
        level.m_186460_(pos, this, delay);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // remove block and show small particle puff
        if (level.m_5776_()) return;
        level.m_46961_(pos, false);
        // Three particles at the block centre (each coordinate plus 0.5), with a spread of 0.3 on
        // each axis and 0.02 as the final value.
        level.m_8767_(
                ParticleTypes.f_123759_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                3, 0.3, 0.3, 0.3, 0.02
        );
    }
}
