// Stand-in for Palladium's net.threetag.palladium.client.energybeam.EnergyBeamConfiguration: only what the mod uses.
package net.threetag.palladium.client.energybeam;

import java.util.List;

public class EnergyBeamConfiguration {
    private final List<EnergyBeam> beams;

    public EnergyBeamConfiguration(List<EnergyBeam> beams) {
        this.beams = beams;
    }
}
