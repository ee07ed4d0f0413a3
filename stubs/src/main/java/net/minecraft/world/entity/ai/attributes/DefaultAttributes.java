// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: attribute suppliers per entity type
// (Forge adds those given in EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
  private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

  // Stand-in host hook: stores what EntityAttributeCreationEvent collected.
  public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
    SUPPLIERS.put(type, supplier);
  }

  @Nullable
  public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
    return SUPPLIERS.get(type);
  }

  public static boolean m_22301_(EntityType<?> type) {
    return SUPPLIERS.containsKey(type);
  }
}
