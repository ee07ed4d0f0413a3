// Stand-in for Palladium's net.threetag.palladium.client.energybeam.EnergyBeamManager: only what the mod uses.
package net.threetag.palladium.client.energybeam;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class EnergyBeamManager {
    public final Map<ResourceLocation, EnergyBeamConfiguration> byName = new HashMap<>();
}
