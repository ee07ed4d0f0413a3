/*
 * Gates ClientLevel.tickNonPassenger for each entity. A freeze target, or a non-immune entity that
 * ChronoTickrate reports as paused, has its lerp aborted through ChronoProjectileGate, gets
 * m_146867_ called and skips the tick. Every other entity ticks normally.
 */
package chrono.mixin.client;

import chrono.time.ChronoProjectileGate;
import chrono.time.ChronoTickrate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelFreezeMixin {
    @Inject(method = "tickNonPassenger(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void chrono$gateClientNonPassengerTick(Entity entity, CallbackInfo ci) {
        // A null entity goes straight to the original method untouched.
        if (entity == null) return;
        // Freeze targets never tick, even if they would otherwise be immune.
        if (ChronoTickrate.isFreezeTarget(entity)) {
            ChronoProjectileGate.abortLerp(entity);
            entity.m_146867_();
            ci.cancel();
            return;
        }
        // Immunity is tested only after the freeze-target check, so it can exempt an entity from a
        // pause but not from a freeze.
        if (ChronoTickrate.isImmuneEntity(entity)) return;
        if (ChronoTickrate.isPausedFor(entity)) {
            ChronoProjectileGate.abortLerp(entity);
            entity.m_146867_();
            ci.cancel();
        }
    }
}
