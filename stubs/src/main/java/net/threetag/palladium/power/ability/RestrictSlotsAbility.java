// Stand-in for Palladium's net.threetag.palladium.power.ability.RestrictSlotsAbility: only what the mod uses.
package net.threetag.palladium.power.ability;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.util.PlayerSlot;
import net.threetag.palladium.util.property.PalladiumProperty;

public class RestrictSlotsAbility {
    public static final PalladiumProperty<List<PlayerSlot>> SLOTS = new PalladiumProperty<>("slots") {
    };

    // Slots currently restricted per entity.
    private static final Map<LivingEntity, Set<EquipmentSlot>> RESTRICTED = new WeakHashMap<>();

    /**
     * Nothing in this stub ever fills the map, so this always gives false; Palladium checks the
     * entity's enabled restrict-slots abilities instead.
     */
    public static boolean isRestricted(LivingEntity entity, EquipmentSlot slot) {
        synchronized (RESTRICTED) {
            Set<EquipmentSlot> slots = RESTRICTED.get(entity);
            return slots != null && slots.contains(slot);
        }
    }
}
