/*
 * Times each tick of a palladium CustomProjectile and filters the Consumer callback that tick
 * invokes. The HEAD hook stores System.nanoTime() in the per-instance chrono$tickStart field. The
 * RETURN hook subtracts that value and reports the duration to ProjectilePerfProbe along with the
 * projectile's m_9236_().m_5776_() flag, so the two hooks must bracket the same call.
 */
package chrono.mixin.common.compat.palladium;

import chrono.compat.ProjectilePerfProbe;

import java.util.function.Consumer;

import net.threetag.palladium.entity.CustomProjectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = CustomProjectile.class, remap = false)
public abstract class CustomProjectileTickMixin {
    @Unique
    private long chrono$tickStart;

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void chrono$startTickSample(CallbackInfo ci) {
        this.chrono$tickStart = System.nanoTime();
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"), remap = false)
    private void chrono$skipClientKubeJsTick(Consumer<CustomProjectile> consumer, Object projectileObject) {
        // Every Consumer.accept call inside tick lands here. The consumer runs only when its
        // argument is a CustomProjectile whose m_9236_().m_5776_() is false; otherwise the call is
        // dropped.
        if (projectileObject instanceof CustomProjectile projectile && !projectile.m_9236_().m_5776_()) {
            consumer.accept(projectile);
        }
    }

    @Inject(method = "tick", at = @At("RETURN"), remap = false)
    private void chrono$finishTickSample(CallbackInfo ci) {
        CustomProjectile projectile = (CustomProjectile) (Object) this;
        ProjectilePerfProbe.recordProjectileTick(projectile.m_9236_().m_5776_(), System.nanoTime() - this.chrono$tickStart);
    }
}
