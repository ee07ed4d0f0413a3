/*
 * Makes Entity.displayFireAnimation return false for players who hold either Chronosapien
 * Palladium power; every other entity gets the normal result.
 */
package chrono.mixin.client;

import chrono.compat.PalladiumIntegration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class ChronosapienFireSuppressMixin {

    // Force displayFireAnimation to false for Chronosapiens.
    @Inject(method = "displayFireAnimation", at = @At("HEAD"), cancellable = true)
    private void chrono$suppressChronosapienFire(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity)(Object)this;
        // Non-players return without setting a value, so the original method body runs for them.
        if (!(self instanceof Player player)) return;
        if (chrono$isChronosapien(player)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Either power id qualifies. The second lookup runs only when the first one fails.
     */
    private static boolean chrono$isChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
