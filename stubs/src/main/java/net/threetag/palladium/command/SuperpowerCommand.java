// Stand-in for Palladium's net.threetag.palladium.command.SuperpowerCommand: /superpower add|remove <power> <targets>.
package net.threetag.palladium.command;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerHandler;

public final class SuperpowerCommand {
    private SuperpowerCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("superpower").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("power", ResourceLocationArgument.m_106984_())
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(c -> change(c.getSource(), ResourceLocationArgument.m_107011_(c, "power"), EntityArgument.m_91461_(c, "targets"), true)))))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("power", ResourceLocationArgument.m_106984_())
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(c -> change(c.getSource(), ResourceLocationArgument.m_107011_(c, "power"), EntityArgument.m_91461_(c, "targets"), false))))));
    }

    // Adds or removes the power on each living target; the count of targets changed is the result.
    private static int change(CommandSourceStack source, ResourceLocation id, Collection<? extends Entity> targets, boolean add) throws CommandSyntaxException {
        int changed = 0;
        for (Entity e : targets) {
            if (!(e instanceof LivingEntity living)) continue;
            PowerHandler handler = PowerHandler.getPowerHandler(living).orElse(null);
            if (handler == null) continue;
            boolean has = handler.getPowerHolders().containsKey(id);
            if (add && !has) {
                handler.addPower(new Power(id));
                changed++;
            } else if (!add && has) {
                handler.getPowerHolders().remove(id);
                changed++;
            }
        }
        final int n = changed;
        if (n == 0) {
            source.m_81352_(Component.m_237113_(add ? "Nothing changed: the targets already have superpower " + id : "Nothing changed: the targets do not have superpower " + id));
        } else {
            source.m_288197_(() -> Component.m_237113_((add ? "Added superpower " : "Removed superpower ") + id + (add ? " to " : " from ") + n + " entities"), true);
        }
        return n;
    }
}
