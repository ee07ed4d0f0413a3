// Stand-in for Palladium's net.threetag.palladium.util.property.CompoundTagProperty: only what the mod uses.
package net.threetag.palladium.util.property;

import net.minecraft.nbt.CompoundTag;

public class CompoundTagProperty extends PalladiumProperty<CompoundTag> {
    public CompoundTagProperty(String key) {
        super(key);
    }
}
