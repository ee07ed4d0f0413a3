// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent: a player uses a hand.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
  private final InteractionHand hand;
  private InteractionResult cancellationResult = InteractionResult.PASS;

  protected PlayerInteractEvent(Player player, InteractionHand hand) {
    super(player);
    this.hand = hand;
  }

  public InteractionHand getHand() {
    return hand;
  }

  public InteractionResult getCancellationResult() {
    return cancellationResult;
  }

  public void setCancellationResult(InteractionResult result) {
    this.cancellationResult = result;
  }

  @Cancelable
  public static class RightClickBlock extends PlayerInteractEvent {
    /**
     * Forge's RightClickBlock also carries the clicked position and hit result; this stub keeps
     * only player and hand.
     */
    public RightClickBlock(Player player, InteractionHand hand) {
      super(player, hand);
    }
  }

  @Cancelable
  public static class RightClickItem extends PlayerInteractEvent {
    public RightClickItem(Player player, InteractionHand hand) {
      super(player, hand);
    }
  }
}
