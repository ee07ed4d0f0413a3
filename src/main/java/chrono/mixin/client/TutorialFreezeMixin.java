/*
 * Cancels the tutorial tick at its head whenever TimeFreezeHelper reports paused client time. The
 * check is repeated on each call, so the tutorial resumes as soon as the pause ends.
 */
package chrono.mixin.client;

import chrono.time.TimeFreezeHelper;

import net.minecraft.client.tutorial.Tutorial;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端时间暂停期间跳过教程 tick。
 */
@Mixin(Tutorial.class)
public abstract class TutorialFreezeMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeTutorialTick(CallbackInfo ci) {
        if (TimeFreezeHelper.isClientTimePaused()) {
            ci.cancel();
        }
    }
}
