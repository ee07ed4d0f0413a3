/*
 * Adds the chrono grayblock subcommand, at permission level 2, which grays out the block at a
 * position together with the positions BlockStructureHelper reports as connected to it. Each
 * non-air block is sent as a grayscale packet to the executing player only and queued for
 * server-side removal after 40 ticks, and then the player gets a confirmation.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class GrayBlockCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(s -> s.m_6761_(2))
                .then(
                    Commands.m_82127_("grayblock")
                        .then(
                            Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> {
                                    // Fails the command when the position is not loaded.
                                    BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                                    net.minecraft.server.level.ServerLevel level = ctx.getSource().m_81372_();
                                    net.minecraft.world.level.block.state.BlockState origin = level.m_8055_(pos);
                                    // Throws when the source is not a player, so the console
                                    // cannot run this.
                                    net.minecraft.server.level.ServerPlayer target = ctx.getSource().m_81375_();
                                    for (BlockPos p : BlockStructureHelper.getConnectedPositions(pos, origin)) {
                                        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(p);
                                        // Each connected position is read again, and air is
                                        // skipped because it has nothing to draw.
                                        if (state.m_60795_()) continue;
                                        ChronoNetwork.sendToPlayer(new GrayscaleBlockPacket(p, state), target);
                                        // Unlike the special beam impact, the delay here is a
                                        // fixed 40 ticks and the packet is built without a
                                        // duration argument.
                                        GrayBlockServerManager.scheduleRemove(level, p, 40);
                                    }
                                    // false keeps the confirmation to the caller only.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gray block effect at " + pos.m_123344_()), false);
                                    return 1;
                                })
                        )
                )
        );
    }
}
