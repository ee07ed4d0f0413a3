/*
 * Expands a block position into the positions of the multi-block structure it belongs to, so beds,
 * doors, two-tall plants and double chests can be handled as one unit. getConnectedPositions reads
 * the block state's properties to locate the partner half one block away. It returns the input
 * position first, followed by at most one partner; any other block yields a one-element list.
 */
package chrono.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class BlockStructureHelper {

    /**
     * Get all connected multiblock positions from a given block position and state.
     */
    public static List<BlockPos> getConnectedPositions(BlockPos pos, BlockState state) {
        // The input position is added before any branch, so index 0 of the result is always the
        // position passed in.
        List<BlockPos> result = new ArrayList<>();
        result.add(pos);

        // --- BEDS ---
        if (state.m_60734_() instanceof BedBlock) {
            var facing = state.m_61143_(BedBlock.f_54117_);
            var part = state.m_61143_(BedBlock.f_49440_);
            // A head half reaches its foot one step against the facing, and a foot half reaches
            // its head one step along the facing.
            BlockPos other = (part == BedPart.HEAD) ? pos.m_121945_(facing.m_122424_()) : pos.m_121945_(facing);
            if (!other.equals(pos)) result.add(other);

            // --- DOORS ---
        } else if (state.m_60734_() instanceof DoorBlock) {
            var half = state.m_61143_(DoorBlock.f_52730_);
            // The partner is picked by which half this is, one block above or below; the
            // double-plant branch applies the same rule to its own half property.
            BlockPos other = (half == DoubleBlockHalf.LOWER) ? pos.m_7494_() : pos.m_7495_();
            if (!other.equals(pos)) result.add(other);

            // --- DOUBLE PLANTS ---
        } else if (state.m_60734_() instanceof DoublePlantBlock) {
            var half = state.m_61143_(DoublePlantBlock.f_52858_);
            BlockPos other = (half == DoubleBlockHalf.LOWER) ? pos.m_7494_() : pos.m_7495_();
            if (!other.equals(pos)) result.add(other);

            // --- CHESTS ---
        } else if (state.m_60734_() instanceof ChestBlock) {
            var type = state.m_61143_(ChestBlock.f_51479_);
            // A SINGLE chest has no partner, so the list stays at one entry.
            if (type != ChestType.SINGLE) {
                var facing = state.m_61143_(ChestBlock.f_51478_);
                // LEFT and RIGHT halves turn the facing in opposite directions, so each half finds
                // the other one beside it.
                Direction other = (type == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_());
                BlockPos otherPos = pos.m_121945_(other);
                if (!otherPos.equals(pos)) result.add(otherPos);
            }
        }

        return result;
    }
}
