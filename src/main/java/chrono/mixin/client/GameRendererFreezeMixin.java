/*
 * Cancels GameRenderer.tickFov when the entity returned by f_109059_.m_91288_() is an
 * AbstractClientPlayer that ChronoTickrate reports as paused, so the field-of-view update stops
 * for that player.
 */
package chrono.mixin.client;

import chrono.time.ChronoTickrate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererFreezeMixin {
    @Shadow
    @Final
    Minecraft f_109059_;

    @Inject(method = "tickFov()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeFovTick(CallbackInfo ci) {
        Entity camera = this.f_109059_.m_91288_();
        // The instanceof test is also false for a null entity, so non-player and missing camera
        // entities always tick the field of view normally.
        if (!(camera instanceof AbstractClientPlayer)) return;

        if (ChronoTickrate.isPausedFor(camera)) {
            ci.cancel();
        }
    }
}
