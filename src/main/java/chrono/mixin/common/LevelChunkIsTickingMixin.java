/*
 * Makes LevelChunk.isTicking report false for any position that ChronoTickrate.isPausedAt finds
 * paused in the chunk's shadowed level f_62776_. Otherwise, the original check runs unchanged.
 */
package chrono.mixin.common;

import chrono.time.ChronoTickrate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class LevelChunkIsTickingMixin {

    @Shadow @Final Level f_62776_;


    @Inject(method = "isTicking(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeChunkTicking(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (ChronoTickrate.isPausedAt(f_62776_, pos)) {
            // Setting the value at HEAD cancels the original method, so the chunk's own state is
            // never consulted for a paused position.
            cir.setReturnValue(false);
        }
    }
}
