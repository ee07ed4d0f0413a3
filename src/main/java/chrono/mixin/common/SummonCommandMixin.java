/*
 * Hooks the start of SummonCommand.spawnEntity and, when the requested type is one of five Chrono
 * boss types, passes the spawn to TimePortalSummon.summon instead of letting vanilla create the
 * entity. Any other type returns at once, so vanilla summoning runs unchanged. For a boss, the
 * command position becomes a BlockPos, the one matching branch fires, and setting the return value
 * to 1 cancels the vanilla body.
 */
package chrono.mixin.common;

import chrono.entity.EntityRegistry;
import chrono.entity.util.TimePortalSummon;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts {@code /summon} when the caller asks for a Chrono boss and routes
 * it through {@link chrono.entity.util.TimePortalSummon#summon} instead of
 * spawning the raw entity.
 */
@Mixin(SummonCommand.class)
public class SummonCommandMixin {
    @Inject(
        method = "spawnEntity",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void chrono$onSpawnEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag nbt, boolean initialize, CallbackInfoReturnable<Integer> cir) {
        // Guard clause: if type.m_203334_() matches none of MALTRUANT, EXO_SKULL, SUBDORA,
        // TIME_BEAST or KIRARA_HOSHI, the callback is left untouched and vanilla spawning proceeds
        // with the original arguments.
        if (type.m_203334_() != EntityRegistry.MALTRUANT.get() && type.m_203334_() != EntityRegistry.EXO_SKULL.get() &&
                type.m_203334_() != EntityRegistry.SUBDORA.get() && type.m_203334_() != EntityRegistry.TIME_BEAST.get() &&
                type.m_203334_() != EntityRegistry.KIRARA_HOSHI.get()) return;
        // The level comes from the command source, so the boss appears in the dimension the
        // command was run from.
        ServerLevel level = source.m_81372_();
        // /summon pos may be fractional; the portal summon wants a BlockPos.
        if (type.m_203334_() == EntityRegistry.MALTRUANT.get())
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), EntityRegistry.MALTRUANT.get() );

        if (type.m_203334_() == EntityRegistry.EXO_SKULL.get())
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), EntityRegistry.EXO_SKULL.get() );

        if (type.m_203334_() == EntityRegistry.TIME_BEAST.get())
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), EntityRegistry.TIME_BEAST.get() );

        if (type.m_203334_() == EntityRegistry.SUBDORA.get())
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), EntityRegistry.SUBDORA.get() );
        if (type.m_203334_() == EntityRegistry.KIRARA_HOSHI.get())
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), EntityRegistry.KIRARA_HOSHI.get() );
        // Setting a return value on a cancellable callback cancels the rest of spawnEntity, so
        // vanilla never spawns its own copy of the boss; the command reports 1 whatever
        // TimePortalSummon did.
        cir.setReturnValue(1);
    }
}
