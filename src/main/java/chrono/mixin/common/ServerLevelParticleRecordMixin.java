/*
 * Hooks the start of ServerLevel.sendParticles and passes all nine of its arguments, unchanged, to
 * recordParticle on the instance from TimeManager.get().
 */
package chrono.mixin.common;

import chrono.time.TimeManager;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the particles the server sends, so a rewind can replay them.
 */
@Mixin(value = ServerLevel.class, priority = 1100)
public abstract class ServerLevelParticleRecordMixin {

    /**
     * At HEAD the call is recorded before any particle goes out, so recording does not depend on
     * what sendParticles returns; the hook never reads or changes the returned count.
     */
    @Inject(method = "sendParticles(Lnet/minecraft/core/particles/ParticleOptions;DDDIDDDD)I", at = @At("HEAD"))
    private void chrono$recordParticle(ParticleOptions type, double x, double y, double z, int count,
                                       double dx, double dy, double dz, double speed, CallbackInfoReturnable<Integer> cir) {
        TimeManager.get().recordParticle(type, x, y, z, count, dx, dy, dz, speed);
    }
}
