/*
 * Stops ItemInHandLayer.renderArmWithItem before it does anything when the entity is a player
 * holding either Chronosapien power. For all other entities the layer draws held items as usual.
 */
package chrono.mixin.client;

import chrono.compat.PalladiumIntegration;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels vanilla ItemInHandLayer rendering for Chronosapiens.
@Mixin(ItemInHandLayer.class)
public class ChronosapienHeldItemLayerMixin {

    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void chrono$cancelVanillaHandItemForChronosapien(
            LivingEntity entity,
            ItemStack stack,
            ItemDisplayContext displayContext,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            CallbackInfo ci) {
        // The hook runs once per arm call, so a Chronosapien loses both the main-hand and off-hand
        // drawing from this layer. Non-players and players without the powers fall through to the
        // unchanged method.
        if (entity instanceof Player player && chrono$isChronosapien(player)) {
            ci.cancel();
        }
    }

    /**
     * Either power id is enough. The upgrade id is queried only when the base power is missing.
     */
    private static boolean chrono$isChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
