// Stand-in for Palladium's net.threetag.palladium.power.Power: only what the mod uses.
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;

public class Power {
    private final ResourceLocation id;

    public Power(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
