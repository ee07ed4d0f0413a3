/*
 * Adds a chrono cleareffects subcommand that strips every non-beneficial effect from the executing
 * living entity and reports success only when at least one was removed.
 */
package chrono.command;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ClearDebuffsCommand {
    public static void register(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .then(Commands.m_82127_("cleareffects")
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        Entity entity = source.m_81373_();
                        if (entity instanceof LivingEntity living) {
                            int removed = clearDebuffs(living);
                            // A non-living source, or one with nothing to remove, gives 0.
                            return removed > 0 ? 1 : 0;
                        }
                        return 0;
                    })
                )
        );
    }

    private static int clearDebuffs(LivingEntity target) {
        int count = 0;
        // Iterate over a copy since removing effects modifies the active effect map.
        for (MobEffectInstance effect : new ArrayList<>(target.m_21220_())) {
            // Only effects in the beneficial category survive, so neutral effects are removed
            // along with harmful ones.
            if (effect.m_19544_().m_19486_()) {
                continue;
            }
            target.m_21195_(effect.m_19544_());
            count++;
        }
        return count;
    }
}
