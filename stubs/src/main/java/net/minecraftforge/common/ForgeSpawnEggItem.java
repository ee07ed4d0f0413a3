// Stand-in for Forge's net.minecraftforge.common.ForgeSpawnEggItem: a spawn egg whose entity type is resolved late.
package net.minecraftforge.common;

import java.util.function.Supplier;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
  private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

  public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
    super((EntityType<? extends Mob>) null, backgroundColor, highlightColor, props);
    this.typeSupplier = type;
  }

  // The type is read from the supplier when asked, once the registries are filled.
  @Override
  public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
    // Tag ignored; Forge prefers an entity id in it.
    return typeSupplier.get();
  }
}
