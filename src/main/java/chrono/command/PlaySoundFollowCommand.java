/*
 * Registers a command tree under the "chrono" literal that plays a sound attached to each selected
 * entity instead of at a fixed spot. register builds one shared sound-id argument node and hangs
 * one literal child under it for each SoundSource value. Each category branch takes targets, then
 * an optional volume, then an optional pitch. Every leaf calls play and passes 1.0 for any value
 * that was left out. play resolves the id, sends the sound once per target and reports the count
 * back to the sender.
 */
package chrono.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.synchronization.SuggestionProviders;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Adds /chrono playSoundFollow <sound> <source> <targets> [volume] [pitch]. Unlike vanilla
 * /playsound the sound is bound to each target entity, so clients keep it on the entity as it
 * moves (an EntityBoundSoundInstance).
 */
public final class PlaySoundFollowCommand {
    /**
     * The constructor is private because the class only holds static registration helpers.
     */
    private PlaySoundFollowCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This node is built once and shared, so the syntax is always sound, then category, then
        // targets, then the optional numbers.
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> sound =
            Commands.m_82129_("sound", ResourceLocationArgument.m_106984_())
                .suggests(SuggestionProviders.f_121643_);
        // Each SoundSource constant gets a branch, so a category added to the enum gets its own
        // literal with no other change.
        for (SoundSource category : SoundSource.values()) {
            sound.then(categoryNode(category));
        }
        // The permission check sits on the root, so it covers every branch below it.
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("playSoundFollow").then(sound)));
    }

    /**
     * The three executes cover targets only (volume 1, pitch 1), volume given (pitch 1), and both
     * given. Volume has a floor of 0 and no ceiling, and pitch is limited to 0..2. Brigadier
     * rejects values out of range before play runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> categoryNode(SoundSource category) {
        return Commands.m_82127_(category.m_12676_())
            .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(ctx -> play(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"),
                    ResourceLocationArgument.m_107011_(ctx, "sound"), category, 1.0F, 1.0F))
                .then(Commands.m_82129_("volume", FloatArgumentType.floatArg(0.0F))
                    .executes(ctx -> play(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"),
                        ResourceLocationArgument.m_107011_(ctx, "sound"), category,
                        FloatArgumentType.getFloat(ctx, "volume"), 1.0F))
                    .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(0.0F, 2.0F))
                        .executes(ctx -> play(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"),
                            ResourceLocationArgument.m_107011_(ctx, "sound"), category,
                            FloatArgumentType.getFloat(ctx, "volume"),
                            FloatArgumentType.getFloat(ctx, "pitch"))))));
    }

    /**
     * play returns the number of targets handled, and that becomes the command's result. An empty
     * target collection plays nothing and returns 0.
     */
    private static int play(CommandSourceStack source, Collection<? extends Entity> targets, ResourceLocation id,
                            SoundSource category, float volume, float pitch) throws CommandSyntaxException {
        // Unregistered ids (resource-pack-only sounds) still play through a variable-range event.
        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(id);
        // If the registry has no entry for the id, a sound event is built directly from it, so a
        // resource-pack-only id still plays.
        if (sound == null) {
            sound = SoundEvent.m_262824_(id);
        }
        int played = 0;
        for (Entity target : targets) {
            // A null player means every nearby client hears it, the target included.
            target.m_9236_().m_6269_(null, target, sound, category, volume, pitch);
            played++;
        }
        // The lambda needs an effectively final copy because played is changed inside the loop.
        final int total = played;
        // The false flag keeps this feedback from being broadcast to other operators.
        source.m_288197_(() -> Component.m_237113_("Playing sound " + id + " on " + total + " entity(ies)"), false);
        return played;
    }
}
