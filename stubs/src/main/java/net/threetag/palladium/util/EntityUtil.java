// Stand-in for Palladium's net.threetag.palladium.util.EntityUtil: only what the mod uses.
package net.threetag.palladium.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class EntityUtil {
    private EntityUtil() {
    }

    public static Vec3 getLookVector(Entity entity, float partialTicks) {
        return entity.m_20252_(partialTicks);
    }
}
