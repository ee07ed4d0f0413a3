// Stand-in for Palladium's net.threetag.palladium.power.PowerUtil: only what the mod uses.
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class PowerUtil {
    private PowerUtil() {
    }

    public static boolean hasPower(LivingEntity entity, ResourceLocation powerId) {
        return PowerHandler.getPowerHandler(entity).map(h -> h.getPowerHolders().containsKey(powerId)).orElse(false);
    }
}
