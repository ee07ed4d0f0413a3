/*
 * Cancels ItemEntity.playerTouch at HEAD whenever the collection returned by m_19880_ contains the
 * string FreezeTime, so the touch does nothing for that item.
 */
package chrono.mixin.common;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityPickupFreezeMixin {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void chrono$blockPickupWhileFrozen(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity)(Object)this;
        if (self.m_19880_().contains("FreezeTime")) {
            ci.cancel();
        }
    }
}
