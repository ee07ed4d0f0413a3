/*
 * Registers the op-only `/chrono selfUpgrade` and `/chrono selfDowngrade` commands and provides
 * the upgrade and downgrade routines they share with other callers. Each routine sets the player's
 * entity tags, then runs server commands as the player with output suppressed to swap Palladium
 * superpowers, change scale, play sounds and set the energy bar. Glow colours go into the upgrade
 * colour slots through PalladiumIntegration: they are copied from the player's own slots on
 * self-upgrade, or derived from an RGB value on ship upgrade. All removal paths go through
 * `removeUpgradeForm`, which restores frozen entities, the base power and any parked
 * "AlienEvo.MasterControl" tag before clearing the upgrade tags.
 */
package chrono.command;

import chrono.compat.PalladiumIntegration;
import chrono.entity.util.ChronoScheduler;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;

public class SelfUpgradeCommand {
    /**
     * Function run for every entity tagged "FreezeTime" when an upgrade form is removed, so that
     * nothing stays frozen after the downgrade.
     */
    private static final String REMOVAL_FUNCTION = "chrono_machina:restore_single_freeze_target";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both subcommands need permission level 2 and return 0, doing nothing, when the executor
        // is not a ServerPlayer or the tag check fails.
        dispatcher.register(Commands.m_82127_("chrono").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("selfUpgrade").executes(ctx -> {
                    Entity executor = ctx.getSource().m_81373_();
                    if (executor instanceof ServerPlayer player) {
                        // Upgrading needs "Clockwork_Activate" and is refused when the player
                        // already carries "Clockwork_10k".
                        if (!player.m_19880_().contains("Clockwork_Activate") || player.m_19880_().contains("Clockwork_10k")) {
                            return 0;
                        }
                        applySelfUpgrade(player);
                        return 1;
                    }
                    return 0;
                }))
                .then(Commands.m_82127_("selfDowngrade").executes(ctx -> {
                    Entity executor = ctx.getSource().m_81373_();
                    if (executor instanceof ServerPlayer player) {
                        // Downgrade is allowed for either upgrade tag, so a ship upgrade, which
                        // also sets "Clock_Upgrade", can be undone through this path too.
                        if (!player.m_19880_().contains("Clock_Upgrade") && !player.m_19880_().contains("Clockwork_SelfUpgrade")) {
                            return 0;
                        }
                        removeSelfUpgrade(player);
                        return 1;
                    }
                    return 0;
                })));
    }

    /**
     * Unlike the self-upgrade, this adds the upgrade powers before removing the base power, swaps
     * "Clockwork_SelfUpgrade" for "Clockwork_ShipUpgrade", clears the Palladium power cache, and
     * takes its glow colours from `glowColor` rather than from the player's existing slots.
     */
    public static void applyShipUpgrade(ServerPlayer player, int glowColor) {
        player.m_20049_("Clock_Upgrade");
        player.m_20049_("Clockwork_Technobubble");
        player.m_20049_("Clockwork_ShipUpgrade");
        player.m_20137_("Clockwork_SelfUpgrade");
        // Parks an active MasterControl tag as "MCrestore" so that
        // `restoreMasterControlAndClearTimeout` can bring it back on removal.
        removeMasterControlForUpgrade(player);

        runSilent(player, "superpower add chrono_machina:chronosapien_upgrade @s");
        runSilent(player, "superpower add chrono_machina:chronosapien_solo_skills @s");
        runSilent(player, "superpower remove chrono_machina:chronosapien @s");
        PalladiumIntegration.invalidatePowerCache(player);
        runSilent(player, "playsound chrono_machina:upgrade player @s ~ ~ ~ 0.7");
        runSilent(player, "scale set pehkui:third_person 0.75 @s");
        runSilent(player, "energybar value set @s chrono_machina:chronosapien_upgrade chronosapien_meter 500");
        runSilent(player, "scale easing set palladium:ability pehkui:exponential_out @s");

        applyShipGlowColors(player, glowColor);
    }

    /**
     * Reached only through `/chrono selfUpgrade` after its tag checks have passed.
     */
    private static void applySelfUpgrade(ServerPlayer player) {
        player.m_20049_("Clock_Upgrade");
        player.m_20049_("Clockwork_Technobubble");
        player.m_20049_("Clockwork_SelfUpgrade");
        removeMasterControlForUpgrade(player);
        runSilent(player, "superpower remove chrono_machina:chronosapien @s");
        runSilent(player, "superpower add chrono_machina:chronosapien_upgrade @s");
        runSilent(player, "superpower add chrono_machina:chronosapien_solo_skills @s");
        runSilent(player, "playsound chrono_machina:upgrade player @s ~ ~ ~ 0.7");
        runSilent(player, "scale set pehkui:third_person 0.75 @s");
        runSilent(player, "energybar value set @s chrono_machina:chronosapien_upgrade chronosapien_meter 500");
        runSilent(player, "scale easing set palladium:ability pehkui:exponential_out @s");
        // Copy the player's own glow colours into the upgrade colour slots
        String[] srcGlow = new String[]{
                "uniform_glow_color_1",
                "uniform_glow_color_2",
                "uniform_glow_color_3"
        };
        String[] dstGlow = new String[]{
                "uniform_glow_color_4",
                "uniform_glow_color_5",
                "uniform_glow_color_6"
        };
        for (int i = 0; i < srcGlow.length; i++) {
            String value = PalladiumIntegration.getPropertyString(player, srcGlow[i]);
            // Null or empty source values are skipped, so the target slot keeps whatever it held
            // before.
            if (value != null && !value.isEmpty()) {
                PalladiumIntegration.setPropertyString(player, dstGlow[i], value);
            }
        }
        // Each pair copies glow colour 1 or 2 of a family into that family's colour 4 or 5, the
        // same slots `applyShipGlowColors` writes.
        String[][] familyMap = new String[][]{
                {"chronosapien_prototype_glowcolor_1_color_1", "chronosapien_prototype_glowcolor_1_color_4"},
                {"chronosapien_prototype_glowcolor_1_color_2", "chronosapien_prototype_glowcolor_1_color_5"},
                {"chronosapien_10k_glowcolor_1_color_1", "chronosapien_10k_glowcolor_1_color_4"},
                {"chronosapien_10k_glowcolor_1_color_2", "chronosapien_10k_glowcolor_1_color_5"},
                {"chronosapien_default_glowcolor_1_color_1", "chronosapien_default_glowcolor_1_color_4"},
                {"chronosapien_default_glowcolor_1_color_2", "chronosapien_default_glowcolor_1_color_5"}
        };
        for (String[] mapping : familyMap) {
            String value = PalladiumIntegration.getPropertyString(player, mapping[0]);
            if (value != null && !value.isEmpty()) {
                PalladiumIntegration.setPropertyString(player, mapping[1], value);
            }
        }
    }

    /**
     * Does nothing unless MasterControl is present, so "MCrestore" is only ever set when there is
     * a tag to restore.
     */
    private static void removeMasterControlForUpgrade(ServerPlayer player) {
        if (!player.m_19880_().contains("AlienEvo.MasterControl")) return;
        player.m_20049_("MCrestore");
        player.m_20137_("AlienEvo.MasterControl");
    }

    public static void removeShipUpgrade(ServerPlayer player) {
        removeUpgradeForm(player, false);
    }

    public static void removeShipUpgradeForPowerChange(ServerPlayer player) {
        removeUpgradeForm(player, true);
    }

    private static void removeSelfUpgrade(ServerPlayer player) {
        removeUpgradeForm(player, false);
    }

    /**
     * Steps run in a fixed order: sound, time-state reset, restoring frozen entities, swapping
     * powers back, scale and team reset, MasterControl restore, then the tags are cleared last.
     */
    private static void removeUpgradeForm(ServerPlayer player, boolean removeBaseAfterRestore) {
        playSeparateSound(player);
        runSilent(player, "timeclock whitelist clear");
        runSilent(player, "timeclock pauseTime false");
        runSilent(player, "setTickrate entity @e 20");
        runSilent(player, "chrono setGray 1");
        // Every entity tagged FreezeTime runs `REMOVAL_FUNCTION` as itself.
        runSilent(player, "execute as @e[tag=FreezeTime] run function " + REMOVAL_FUNCTION);
        runSilent(player, "superpower remove chrono_machina:chronosapien_upgrade @s");
        runSilent(player, "superpower remove chrono_machina:chronosapien_solo_skills @s");
        runSilent(player, "superpower add chrono_machina:chronosapien @s");
        // When true, the base power is added back and then removed straight away, and
        // `scheduleBasePowerRemoval` repeats the removal later, so the player ends with neither
        // the upgrade nor the base power.
        if (removeBaseAfterRestore) {
            runSilent(player, "superpower remove chrono_machina:chronosapien @s");
            scheduleBasePowerRemoval(player);
        }
        runSilent(player, "scale set pehkui:third_person 1 @s");
        runSilent(player, "team leave @s");
        restoreMasterControlAndClearTimeout(player);
        removeUpgradeTagsOnly(player);
        PalladiumIntegration.invalidatePowerCache(player);
    }

    /**
     * Queues four separate removals through ChronoScheduler with delays of 1, 2, 5 and 10. Nothing
     * is queued when the player's level is not a ServerLevel.
     */
    private static void scheduleBasePowerRemoval(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        int[] delays = new int[]{1, 2, 5, 10};
        for (int delay : delays) {
            ChronoScheduler.runLater(level, delay, () -> {
                // Each queued task skips itself when the player has been removed or has no server
                // reference by the time it runs.
                if (player.m_213877_() || player.f_8924_ == null) return;
                runSilent(player, "superpower remove chrono_machina:chronosapien @s");
                PalladiumIntegration.invalidatePowerCache(player);
            });
        }
    }

    /**
     * A parked "MCrestore" tag is turned back into MasterControl. If MasterControl is then
     * present, the player's "AlienEvo.Timer" score is set to 10, or left alone when that objective
     * does not exist.
     */
    private static void restoreMasterControlAndClearTimeout(ServerPlayer player) {
        if (player.m_19880_().contains("MCrestore")) {
            player.m_20049_("AlienEvo.MasterControl");
            player.m_20137_("MCrestore");
        }
        if (!player.m_19880_().contains("AlienEvo.MasterControl")) {
            return;
        }
        Objective timer = player.f_8924_.m_129896_().m_83477_("AlienEvo.Timer");
        if (timer == null) {
            return;
        }
        player.f_8924_.m_129896_().m_83471_(player.m_6302_(), timer).m_83402_(10);
    }

    /**
     * Clears both upgrade variants and the time-ability tags at once, whichever path applied the
     * upgrade.
     */
    private static void removeUpgradeTagsOnly(ServerPlayer player) {
        player.m_20137_("Clock_Upgrade");
        player.m_20137_("Clockwork_Technobubble");
        player.m_20137_("Clockwork_SelfUpgrade");
        player.m_20137_("Clockwork_ShipUpgrade");
        player.m_20137_("Clockwork.stop");
        player.m_20137_("Clockwork_Stuned");
        player.m_20137_("Rotate_Key");
        player.m_20137_("rewind_time_now");
        player.m_20137_("rewind_time_timer");
        player.m_20137_("slow_time_now");
        player.m_20137_("accelerate_time_now");
    }

    /**
     * Example: baseColor 0xFF3366CC gives primary 3366CC. At 0.86 the channels become 44, 88 and
     * 175, giving "2C58AF". At 0.72 they become 37, 73 and 147, giving "254993".
     */
    private static void applyShipGlowColors(ServerPlayer player, int baseColor) {
        int primary = baseColor & 0xFFFFFF;
        String primaryHex = toHexColor(primary);
        String secondaryHex = toHexColor(scaleColor(primary, 0.86f));
        String trimHex = toHexColor(scaleColor(primary, 0.72f));

        PalladiumIntegration.setPropertyString(player, "uniform_glow_color_4", primaryHex);
        PalladiumIntegration.setPropertyString(player, "uniform_glow_color_5", secondaryHex);
        PalladiumIntegration.setPropertyString(player, "uniform_glow_color_6", trimHex);

        String[][] mapping = new String[][]{
                {"chronosapien_prototype_glowcolor_1_color_4", primaryHex},
                {"chronosapien_prototype_glowcolor_1_color_5", secondaryHex},
                {"chronosapien_10k_glowcolor_1_color_4", primaryHex},
                {"chronosapien_10k_glowcolor_1_color_5", secondaryHex},
                {"chronosapien_default_glowcolor_1_color_4", primaryHex},
                {"chronosapien_default_glowcolor_1_color_5", secondaryHex}
        };
        for (String[] entry : mapping) {
            PalladiumIntegration.setPropertyString(player, entry[0], entry[1]);
        }
    }

    /**
     * Each channel is scaled and rounded separately, then clamped to 0..255 so that a factor above
     * 1 cannot spill into the next channel.
     */
    private static int scaleColor(int baseColor, float factor) {
        int r = Math.min(255, Math.max(0, Math.round(((baseColor >> 16) & 0xFF) * factor)));
        int g = Math.min(255, Math.max(0, Math.round(((baseColor >> 8) & 0xFF) * factor)));
        int b = Math.min(255, Math.max(0, Math.round((baseColor & 0xFF) * factor)));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * The alpha byte is masked off and the result is padded to six upper-case hex digits with no
     * '#', using Locale.ROOT.
     */
    private static String toHexColor(int argbOrRgb) {
        return String.format(Locale.ROOT, "%06X", (argbOrRgb & 0xFFFFFF));
    }

    private static void runSilent(ServerPlayer player, String command) {
        player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81324_(), command);
    }

    /**
     * Any failure during lookup or playback is swallowed, so removal still proceeds without the
     * sound.
     */
    private static void playSeparateSound(ServerPlayer player) {
        try {
            ResourceLocation id = new ResourceLocation("chrono_machina", "separate");
            SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(id);
            if (sound == null) {
                // Fall back to an unregistered event when the sound isn't in the registry.
                sound = SoundEvent.m_262824_(id);
            }
            // Plays at the player's position on the PLAYERS channel with volume 0.6 and pitch 1.0.
            player.m_9236_().m_6269_(null, player, sound, SoundSource.PLAYERS, 0.6f, 1.0f);
        } catch (Throwable ignored) {
        }
    }
}
