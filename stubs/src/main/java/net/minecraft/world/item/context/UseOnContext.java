// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext: only what the mod uses.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
  @Nullable
  private final Player player;
  private final InteractionHand hand;
  private final BlockHitResult hitResult;
  private final Level level;
  private final ItemStack itemStack;

  protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
    this.player = player;
    this.hand = hand;
    this.hitResult = hitResult;
    this.itemStack = itemStack;
    this.level = level;
  }

  public BlockPos m_8083_() {
    return hitResult.m_82425_();
  }

  public net.minecraft.world.phys.Vec3 m_43707_() {
    return hitResult.m_82450_();
  }

  public Direction m_43719_() {
    return hitResult.m_82434_();
  }

  public ItemStack m_43722_() {
    return itemStack;
  }

  @Nullable
  public Player m_43723_() {
    return player;
  }

  public InteractionHand m_43724_() {
    return hand;
  }

  public Level m_43725_() {
    return level;
  }

  public Direction m_8125_() {
    if (player == null) {
      return Direction.NORTH;
    }
    // Same mapping as the player's facing: yaw 0 looks south, 90 west, 180 north, 270 east.
    int quarter = (int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3;
    return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
  }

  public float m_7074_() {
    return player == null ? 0.0F : player.m_146908_();
  }
}
