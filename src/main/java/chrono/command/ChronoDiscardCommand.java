/*
 * Adds a chrono discardEntity subcommand that removes the executing entity from the world, with a
 * result of 1 only when an entity was actually discarded.
 */
package chrono.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ChronoDiscardCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .then(Commands.m_82127_("discardEntity")
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        Entity entity = source.m_81373_();
                        // Players are never discarded; a missing entity, or one already removed,
                        // returns 0, so running it again reports failure.
                        if (entity == null || entity instanceof Player) return 0;
                        if (entity.m_213877_()) return 0;
                        entity.m_146870_();
                        return 1;
                    })
                )
        );
    }
}
