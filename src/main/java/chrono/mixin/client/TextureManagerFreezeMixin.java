/*
 * Cancels TextureManager's tick at its head whenever TimeFreezeHelper reports paused client time.
 * No state is kept here, so ticking resumes on the first call after the pause ends.
 */
package chrono.mixin.client;

import chrono.time.TimeFreezeHelper;

import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端时间暂停期间跳过 TextureManager.tick。
 */
@Mixin(TextureManager.class)
public abstract class TextureManagerFreezeMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeTextureManagerTick(CallbackInfo ci) {
        if (TimeFreezeHelper.isClientTimePaused()) {
            ci.cancel();
        }
    }
}
