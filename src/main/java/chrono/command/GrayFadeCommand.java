/*
 * Registers and runs a command that fades out a block together with the positions
 * BlockStructureHelper reports as connected to it. For each eligible position the server sends one
 * GrayscaleBlockPacket to nearby players and schedules a matching removal in
 * GrayBlockServerManager. Because both use the same timing, the client fade and the real removal
 * end together.
 */
package chrono.command;

import chrono.block.ProtectedBlockGuard;
import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adds /chrono grayFade <pos> [fadeTicks] [startDelay]: the timed variant of grayblock. Every
 * player within 96 blocks sees the block (and its multiblock partner) turn gray, wait startDelay
 * ticks, fade over fadeTicks and vanish; the server removes it when the fade ends.
 */
public final class GrayFadeCommand {
    /**
     * Fade length used when fadeTicks is omitted; startDelay then defaults to 0.
     */
    private static final int DEFAULT_FADE_TICKS = 40;

    private GrayFadeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Three command forms share run(): pos alone, pos + fadeTicks (1..1200), and pos +
        // fadeTicks + startDelay (0..1200).
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("grayFade")
                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(ctx -> run(ctx.getSource(), BlockPosArgument.m_118242_(ctx, "pos"), DEFAULT_FADE_TICKS, 0))
                        .then(Commands.m_82129_("fadeTicks", IntegerArgumentType.integer(1, 1200))
                            .executes(ctx -> run(ctx.getSource(), BlockPosArgument.m_118242_(ctx, "pos"),
                                IntegerArgumentType.getInteger(ctx, "fadeTicks"), 0))
                            .then(Commands.m_82129_("startDelay", IntegerArgumentType.integer(0, 1200))
                                .executes(ctx -> run(ctx.getSource(), BlockPosArgument.m_118242_(ctx, "pos"),
                                    IntegerArgumentType.getInteger(ctx, "fadeTicks"),
                                    IntegerArgumentType.getInteger(ctx, "startDelay")))))))
        );
    }

    private static int run(CommandSourceStack source, BlockPos pos, int fadeTicks, int startDelay) {
        ServerLevel level = source.m_81372_();
        BlockState origin = level.m_8055_(pos);
        int count = 0;
        // The connected set is worked out from the state at the given position, but each member's
        // own current state is what gets sent and checked.
        for (BlockPos p : BlockStructureHelper.getConnectedPositions(pos, origin)) {
            BlockState state = level.m_8055_(p);
            // Air and the mod's protected blocks (parts, time bomb) are left alone.
            if (state.m_60795_() || ProtectedBlockGuard.isProtected(state)) continue;
            ChronoNetwork.sendToNearbyPlayers(new GrayscaleBlockPacket(p, state, fadeTicks, startDelay), level, p, 96.0D);
            // Removal waits for the delay plus the fade: with fadeTicks 40 and startDelay 20 the
            // block is removed 60 ticks later, when the client's fade finishes.
            GrayBlockServerManager.scheduleRemove(level, p, startDelay + fadeTicks);
            count++;
        }
        // The lambda needs an effectively final copy. The command result is the number of blocks
        // faded, and it is 0 when every position was air or protected.
        final int total = count;
        source.m_288197_(() -> Component.m_237113_("Gray fade at " + pos.m_123344_() + " (" + total + " block(s), "
            + fadeTicks + " t fade, " + startDelay + " t delay)"), false);
        return count;
    }
}
