/*
 * Registers chrono subcommands that set the server tickrate, pause time and manage a whitelist of
 * entity UUIDs, with all of this state held in ChronoTickrate. Each handler calls into
 * ChronoTickrate and then reports the result to the source. Whitelist edits count their changes by
 * comparing the whitelist size before and after each call.
 */
package chrono.command;

import chrono.time.ChronoTickrate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ChronoTickrateCommand {

    /**
     * Holds only static members, so instantiation is blocked.
     */
    private ChronoTickrateCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(src -> src.m_6761_(2))
                .then(
                    Commands.m_82127_("settickrate")
                        .then(
                            Commands.m_82129_("value", FloatArgumentType.floatArg(0.0001f, 1000f))
                                .executes(ctx -> setTickrate(ctx.getSource(), FloatArgumentType.getFloat(ctx, "value")))
                        )
                )
                .then(
                    Commands.m_82127_("pausetime")
                        .then(
                            Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(ctx -> setPaused(ctx.getSource(), BoolArgumentType.getBool(ctx, "value")))
                        )
                )
                .then(
                    Commands.m_82127_("whitelist")
                        .then(
                            Commands.m_82127_("add")
                                .then(
                                    Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .executes(ctx -> addWhitelist(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets")))
                                )
                        )
                        .then(
                            Commands.m_82127_("remove")
                                .then(
                                    Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .executes(ctx -> removeWhitelist(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets")))
                                )
                        )
                        .then(
                            Commands.m_82127_("clear")
                                .executes(ctx -> clearWhitelist(ctx.getSource()))
                        )
                        .then(
                            Commands.m_82127_("list")
                                .executes(ctx -> listWhitelist(ctx.getSource()))
                        )
                )
        );
    }

    private static int setTickrate(CommandSourceStack source, float value) {
        // caster is null when the source is not a player, such as the console or a command block,
        // and is passed to ChronoTickrate as is.
        ServerPlayer caster = source.m_81373_() instanceof ServerPlayer sp ? sp : null;
        ChronoTickrate.setServerTickrate(value, caster);
        // The message reads the rate back from ChronoTickrate after setting it and rounds the
        // field radius to whole blocks; true also broadcasts it to other operators.
        source.m_288197_(() -> Component.m_237113_("Local tickrate set to " + ChronoTickrate.getServerTickrate()
            + " within " + Math.round(ChronoTickrate.getFieldRadius()) + " blocks").m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    private static int setPaused(CommandSourceStack source, boolean paused) {
        ServerPlayer caster = source.m_81373_() instanceof ServerPlayer sp ? sp : null;
        ChronoTickrate.setServerPaused(paused, caster);
        // The text follows the requested flag rather than reading the paused state back.
        source.m_288197_(() -> Component.m_237113_(paused ? "Local time paused." : "Time resumed.")
            .m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    private static int addWhitelist(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int added = 0;
        for (Entity entity : targets) {
            UUID id = entity.m_20148_();
            // Adding a UUID already on the list leaves the size unchanged, so only new entries
            // count: with three targets of which one is already listed, the message reads added
            // 2/3.
            int before = ChronoTickrate.getServerWhitelistSize();
            ChronoTickrate.addWhitelist(id);
            if (ChronoTickrate.getServerWhitelistSize() != before) added++;
        }
        final int addedFinal = added;
        final int total = targets.size();
        source.m_288197_(() -> Component.m_237113_("Whitelist: added " + addedFinal + "/" + total + " entity UUID(s) (size="
            + ChronoTickrate.getServerWhitelistSize() + ")").m_130940_(ChatFormatting.AQUA), true);
        // Returns the number added, or 1 when nothing was new, so an all-duplicate run still
        // succeeds.
        return added > 0 ? added : 1;
    }

    private static int removeWhitelist(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int removed = 0;
        for (Entity entity : targets) {
            // Uses the same size comparison as adding, so targets that were not on the list do not
            // count as removed.
            int before = ChronoTickrate.getServerWhitelistSize();
            ChronoTickrate.removeWhitelist(entity.m_20148_());
            if (ChronoTickrate.getServerWhitelistSize() != before) removed++;
        }
        final int removedFinal = removed;
        final int total = targets.size();
        source.m_288197_(() -> Component.m_237113_("Whitelist: removed " + removedFinal + "/" + total + " entity UUID(s) (size="
            + ChronoTickrate.getServerWhitelistSize() + ")").m_130940_(ChatFormatting.AQUA), true);
        return removed > 0 ? removed : 1;
    }

    private static int clearWhitelist(CommandSourceStack source) {
        // The size is captured before clearing so the message can report how many entries were
        // dropped.
        int before = ChronoTickrate.getServerWhitelistSize();
        ChronoTickrate.clearWhitelist();
        source.m_288197_(() -> Component.m_237113_("Whitelist cleared (" + before + " removed).")
            .m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    private static int listWhitelist(CommandSourceStack source) {
        int size = ChronoTickrate.getServerWhitelistSize();
        // Sent only to the caller, not broadcast; the size is also the command result, so an empty
        // whitelist yields 0.
        source.m_288197_(() -> Component.m_237113_("Whitelist size = " + size).m_130940_(ChatFormatting.AQUA), false);
        return size;
    }
}
