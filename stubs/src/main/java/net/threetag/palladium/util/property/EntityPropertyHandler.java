// Stand-in for Palladium's net.threetag.palladium.util.property.EntityPropertyHandler: only what the mod uses.
package net.threetag.palladium.util.property;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

// The property manager attached to one entity; every entity gets one on first use.
public class EntityPropertyHandler extends PropertyManager {
    private static final Map<Entity, EntityPropertyHandler> HANDLERS = new WeakHashMap<>();
    private final Entity entity;

    public EntityPropertyHandler(Entity entity) {
        this.entity = entity;
    }

    public static Optional<EntityPropertyHandler> getHandler(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (HANDLERS) {
            return Optional.of(HANDLERS.computeIfAbsent(entity, EntityPropertyHandler::new));
        }
    }

    public Entity getEntity() {
        return entity;
    }
}
