/*
 * Replaces the partialTicks argument of EntityRenderDispatcher.render with 0 for frozen entities,
 * so they are drawn at a fixed interpolation point instead of gliding between ticks. A freeze
 * target always gets 0. A paused entity gets 0 unless the whitelist for its side exempts it.
 */
package chrono.mixin.client;

import chrono.time.ChronoTickrate;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EntityRenderDispatcher.class, priority = 1100)
public abstract class EntityRenderDispatcherFreezeMixin {
    /**
     * ordinal = 1 with argsOnly picks the second float parameter in the descriptor, the one after
     * the two floats that follow the three doubles.
     */
    @ModifyVariable(method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float chrono$zeroPartialTicksForFrozenEntity(float partialTicks, Entity entity) {
        if (chrono$shouldFreeze(entity)) {
            return 0.0F;
        }
        return partialTicks;
    }

    private static boolean chrono$shouldFreeze(Entity entity) {
        if (entity == null) return false;
        // A quick exit: with no freeze target on either side and the client not effectively
        // paused, no entity is changed.
        boolean anyFreezeTarget = ChronoTickrate.hasAnyFreezeTargetClient()
                || ChronoTickrate.hasAnyFreezeTargetServer();
        boolean anyPaused = ChronoTickrate.isEffectivelyPausedClient();
        if (!anyFreezeTarget && !anyPaused) {
            return false;
        }

        // Freeze targets always render with zero partial ticks.
        if (ChronoTickrate.isFreezeTarget(entity)) {
            return true;
        }

        // An entity with no level is never treated as paused here.
        if (entity.m_9236_() == null) return false;
        boolean paused = ChronoTickrate.isPausedFor(entity);
        if (!paused) return false;

        // The whitelist is chosen by the level's f_46443_ flag, so a paused but whitelisted entity
        // keeps its real partial ticks.
        boolean whitelisted = entity.m_9236_().f_46443_
                ? ChronoTickrate.isWhitelistedClient(entity.m_20148_())
                : ChronoTickrate.isWhitelistedServer(entity.m_20148_());
        return !whitelisted;
    }
}
