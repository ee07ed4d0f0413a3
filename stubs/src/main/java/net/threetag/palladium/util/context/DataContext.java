// Stand-in for Palladium's net.threetag.palladium.util.context.DataContext: only what the mod uses.
package net.threetag.palladium.util.context;

import net.minecraft.world.entity.Entity;

public class DataContext {
    private Entity entity;

    public static DataContext forEntity(Entity entity) {
        DataContext context = new DataContext();
        context.entity = entity;
        return context;
    }

    public Entity getEntity() {
        return entity;
    }
}
