package chrono.mixin.client;

import chrono.sound.VanillaMusicSuppressor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side: while {@link VanillaMusicSuppressor} is active, stops any
 * vanilla music and skips the rest of {@link MusicManager}'s tick.
 */
@Mixin(MusicManager.class)
public class MusicManagerSuppressMixin {

    /**
     * Runs every music tick while active, so vanilla music is stopped repeatedly and cannot
     * restart mid-track.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void chrono$cancelVanillaMusicDuringBossBgm(CallbackInfo ci) {
        if (!VanillaMusicSuppressor.isActive()) return;
        // Stop whatever vanilla music is playing, then skip the scheduler.
        MusicManager self = (MusicManager) (Object) this;
        // Stops the current vanilla track before the scheduler is skipped.
        self.m_120186_();
        ci.cancel();
    }

    /**
     * Unused helper with an empty body.
     */
    private static void chrono$touch(Minecraft mc) {
    }
}
