// Stand-in for Palladium's net.threetag.palladium.power.IPowerHolder: only what the mod uses.
package net.threetag.palladium.power;

import net.minecraft.resources.ResourceLocation;

public interface IPowerHolder {
    Power getPower();

    default ResourceLocation getPowerId() {
        Power power = getPower();
        return power == null ? null : power.getId();
    }
}
