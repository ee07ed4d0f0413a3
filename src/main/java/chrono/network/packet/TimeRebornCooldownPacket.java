/*
 * Passes a single long, the tick at which a cooldown expires, to TimeRebornClientCache on the
 * receiving side; encode and decode move it as one long.
 */
package chrono.network.packet;

import chrono.client.TimeRebornClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class TimeRebornCooldownPacket {
  private final long cooldownExpireTick;

  public TimeRebornCooldownPacket(long cooldownExpireTick) {
    this.cooldownExpireTick = cooldownExpireTick;
  }

  public static void encode(TimeRebornCooldownPacket msg, FriendlyByteBuf buffer) {
    buffer.writeLong(msg.cooldownExpireTick);
  }

  public static TimeRebornCooldownPacket decode(FriendlyByteBuf buffer) {
    return new TimeRebornCooldownPacket(buffer.readLong());
  }

  public static void handle(TimeRebornCooldownPacket msg, Supplier<NetworkEvent.Context> ctx) {
    // DistExecutor runs the cache update only on the client dist, so on a dedicated server the
    // queued task does nothing.
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TimeRebornClientCache.setCooldownExpireTick(msg.cooldownExpireTick)));
    ctx.get().setPacketHandled(true);
  }
}
