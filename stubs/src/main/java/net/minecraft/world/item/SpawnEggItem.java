// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: only what the mod uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
  private final EntityType<?> defaultType;
  private final int backgroundColor;
  private final int highlightColor;

  public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
    super(properties);
    this.defaultType = defaultType;
    this.backgroundColor = backgroundColor;
    this.highlightColor = highlightColor;
  }

  // getType: the entity type the egg spawns.
  public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
    // The tag is ignored here; the game reads an entity id from its EntityTag to override the
    // default type.
    return defaultType;
  }

  // useOn: on the server the egg's type spawns on the clicked face (in the clicked block when it has no collision), and
  // the egg is used up unless the player is in creative.
  @Override
  public InteractionResult m_6225_(UseOnContext context) {
    Level level = context.m_43725_();
    if (level.f_46443_) return InteractionResult.SUCCESS;
    ItemStack stack = context.m_43722_();
    BlockPos pos = context.m_8083_();
    BlockPos at = level.m_8055_(pos).m_60812_(level, pos).m_83281_() ? pos : pos.m_121945_(context.m_43719_());
    Entity entity = m_43228_(stack.m_41783_()).m_20615_(level);
    if (entity == null) return InteractionResult.PASS;
    entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
    if (!level.m_7967_(entity)) return InteractionResult.PASS;
    Player player = context.m_43723_();
    if (player == null || !player.m_7500_()) stack.m_41774_(1);
    return InteractionResult.CONSUME;
  }
}
