package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayScalePacket;
import chrono.time.ChronoTickrate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Adds /chrono setGray <saturation>, which sets the executing player's grayscale screen filter,
 * tinted by the player's chrono_r/g/b scores (0-100). A saturation of 1 returns the screen to normal.
 */
public final class GrayCommand {
    private GrayCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("setGray")
                    .then(Commands.m_82129_("saturation", FloatArgumentType.floatArg(0.0F, 1.0F))
                        .executes(ctx -> setGray(ctx.getSource(), FloatArgumentType.getFloat(ctx, "saturation"))))));
    }

    /**
     * Returns 0 when the executor is not a player, since the filter is a per-client effect.
     */
    private static int setGray(CommandSourceStack source, float saturation) {
        Entity executor = source.m_81373_();
        if (!(executor instanceof ServerPlayer player)) {
            return 0;
        }
        float sat = Mth.m_14036_(saturation, 0.0F, 1.0F);
        Scoreboard scoreboard = player.m_36329_();
        float r = readScoreColor(scoreboard, player, "chrono_r");
        float g = readScoreColor(scoreboard, player, "chrono_g");
        float b = readScoreColor(scoreboard, player, "chrono_b");
        // Only the executing player gets the packet; every other client keeps its normal screen.
        ChronoNetwork.sendToPlayer(new GrayScalePacket(sat, r, g, b), player);
        // Recolours the caster's active time field too; ignored when the player owns no field.
        ChronoTickrate.setFieldColor(player, sat, r, g, b);
        // Returns 1 even when no field was recoloured.
        return 1;
    }

    /**
     * A missing objective reads as full intensity (1.0), as in the Time Reborn grey effect.
     */
    private static float readScoreColor(Scoreboard scoreboard, ServerPlayer player, String objectiveName) {
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null) {
            return 1.0F;
        }
        // Score 0 to 100 maps to 0.0 to 1.0: 50 gives 0.5, 150 is clamped to 1.0 and -20 to 0.0.
        return Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), objective).m_83400_() / 100.0F, 0.0F, 1.0F);
    }
}
