/*
 * A static hook on ScreenEffectRenderer.renderFire that skips the whole overlay method when the
 * client's f_91074_ player holds either Chronosapien power.
 */
package chrono.mixin.client;

import chrono.compat.PalladiumIntegration;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Client-side mixin: cancels the first-person fire overlay for Chronosapiens.
@Mixin(ScreenEffectRenderer.class)
public class ChronosapienScreenEffectMixin {

    @Inject(method = "renderFire", at = @At("HEAD"), cancellable = true)
    private static void chrono$suppressFirstPersonFire(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
        // f_91074_ can be null, and in that case nothing is cancelled and the fire overlay renders
        // normally.
        Player player = minecraft.f_91074_;
        if (player != null && chrono$isChronosapien(player)) {
            ci.cancel();
        }
    }

    /**
     * The same two power ids are used by the entity fire and held-item mixins, so all three hooks
     * agree on who counts as a Chronosapien.
     */
    private static boolean chrono$isChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
