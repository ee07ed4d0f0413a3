// Stand-in for Palladium's net.threetag.palladium.power.PowerHandler: only what the mod uses.
package net.threetag.palladium.power;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

// The powers one living entity holds, by power id.
public class PowerHandler {
    private static final Map<LivingEntity, PowerHandler> HANDLERS = new WeakHashMap<>();
    private final Map<ResourceLocation, IPowerHolder> powerHolders = new LinkedHashMap<>();

    /**
     * Makes an empty handler for any living entity on first request and keeps it only in memory,
     * so powers here are not written to the entity's save data as Palladium's are.
     */
    public static Optional<PowerHandler> getPowerHandler(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (HANDLERS) {
            return Optional.of(HANDLERS.computeIfAbsent(entity, e -> new PowerHandler()));
        }
    }

    public Map<ResourceLocation, IPowerHolder> getPowerHolders() {
        return powerHolders;
    }

    public void addPower(Power power) {
        powerHolders.put(power.getId(), () -> power);
    }
}
