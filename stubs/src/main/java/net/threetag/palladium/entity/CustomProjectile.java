// Stand-in for Palladium's net.threetag.palladium.entity.CustomProjectile: only what the mod uses.
package net.threetag.palladium.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;

public class CustomProjectile extends ThrowableProjectile {
    public CustomProjectile(EntityType<? extends CustomProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }
}
