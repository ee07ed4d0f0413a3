package chrono.mixin.common;

import chrono.time.TimeManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Slime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code Slime#remove} while a rewind is active, so slimes do not split into child slimes.
 */
@Mixin(Slime.class)
public class SlimeMixin {

    /**
     * Remove is cancelled during a rewind only for the removal reason that splits the slime.
     */
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void cancelSplitDuringRewind(Entity.RemovalReason reason, CallbackInfo ci) {
        if (TimeManager.get().isRewinding() && reason == Entity.RemovalReason.KILLED) ci.cancel();
    }
}
