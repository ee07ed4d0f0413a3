/*
 * Registers `/chrono skillPulse [pos [r g b]]`, which sends an impact-pulse packet to players near
 * a point. The origin defaults to the source's position and the colour to 0.5 grey. `run` clamps
 * the colour, builds the packet and sends it to players around a block position derived from the
 * origin.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.ChronoImpactPulsePacket;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class SkillPulseCommand {
    private SkillPulseCommand() {}

    /**
     * The colour can only be given together with an explicit position, and each channel is limited
     * to 0..1 by its argument type.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .then(Commands.m_82127_("skillPulse")
                                .executes(ctx -> run(ctx.getSource(), ctx.getSource().m_81371_(), 0.5F, 0.5F, 0.5F))
                                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                                        .executes(ctx -> run(ctx.getSource(), Vec3Argument.m_120844_(ctx, "pos"), 0.5F, 0.5F, 0.5F))
                                        .then(Commands.m_82129_("r", FloatArgumentType.floatArg(0.0F, 1.0F))
                                                .then(Commands.m_82129_("g", FloatArgumentType.floatArg(0.0F, 1.0F))
                                                        .then(Commands.m_82129_("b", FloatArgumentType.floatArg(0.0F, 1.0F))
                                                                .executes(ctx -> run(
                                                                        ctx.getSource(),
                                                                        Vec3Argument.m_120844_(ctx, "pos"),
                                                                        FloatArgumentType.getFloat(ctx, "r"),
                                                                        FloatArgumentType.getFloat(ctx, "g"),
                                                                        FloatArgumentType.getFloat(ctx, "b")
                                                                )))))))
        );
    }

    private static int run(CommandSourceStack source, Vec3 origin, float r, float g, float b) {
        ServerLevel level = source.m_81372_();
        // Clamping repeats the argument bounds, so `run` also stays in range if it is called with
        // other values.
        float cr = Mth.m_14036_(r, 0.0F, 1.0F);
        float cg = Mth.m_14036_(g, 0.0F, 1.0F);
        float cb = Mth.m_14036_(b, 0.0F, 1.0F);
        ChronoImpactPulsePacket packet = new ChronoImpactPulsePacket(origin, false, cr, cg, cb, true, 2);
        // Casting to int truncates toward zero, so an origin x of -0.5 maps to block 0 rather than
        // -1.
        BlockPos center = new BlockPos((int) origin.f_82479_, (int) origin.f_82480_, (int) origin.f_82481_);
        // Targets players within a radius of 64 around the truncated centre. The command always
        // reports success with 1.
        ChronoNetwork.sendToNearbyPlayers(packet, level, center, 64.0D);
        return 1;
    }
}
