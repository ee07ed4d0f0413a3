package chrono.mixin.client.compat.palladium;

import chrono.util.BucketUsePriorityHelper;

import net.minecraft.client.Minecraft;
import net.threetag.palladium.client.PalladiumKeyMappings;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the local player holds a bucket, no right-click keyed Palladium ability
 * is returned as prioritised, so the bucket use is left to vanilla. Other key
 * types and other held items keep Palladium's default prioritisation.
 */
@Pseudo
@Mixin(value = PalladiumKeyMappings.class, remap = false)
public abstract class PalladiumKeyMappingsBucketPriorityMixin {

    /**
     * require = 0 lets the game load without failing if this method is not found in Palladium.
     */
    @Inject(method = "getPrioritisedKeyedAbility", at = @At("HEAD"), cancellable = true, require = 0)
    private static void chrono$deferRightClickAbilitiesToBuckets(AbilityConfiguration.KeyType keyType,
                                                                 CallbackInfoReturnable<AbilityInstance> cir) {
        // Only right-click abilities are suppressed; other key types fall through to Palladium's
        // normal selection.
        if (keyType == AbilityConfiguration.KeyType.RIGHT_CLICK
                && BucketUsePriorityHelper.isHoldingBucket(Minecraft.m_91087_().f_91074_)) {
            // Null means no ability is prioritised for this press, so the right click goes to the
            // held bucket.
            cir.setReturnValue(null);
        }
    }
}
