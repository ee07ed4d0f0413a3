/*
 * Sends a tick count to the receiver, which passes it on the main thread to
 * HealthFeedbackSuppressor.suppressNextHealthClamp; the single int is written with m_130130_ and
 * read back with m_130242_, so both sides must use this pair.
 */
package chrono.network.packet;

import chrono.client.HealthFeedbackSuppressor;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SuppressHealthFeedbackPacket {
  private final int ticks;

  public SuppressHealthFeedbackPacket(int ticks) {
    this.ticks = ticks;
  }

  public static void encode(SuppressHealthFeedbackPacket msg, FriendlyByteBuf buffer) {
    buffer.m_130130_(msg.ticks);
  }

  public static SuppressHealthFeedbackPacket decode(FriendlyByteBuf buffer) {
    return new SuppressHealthFeedbackPacket(buffer.m_130242_());
  }

  public static void handle(SuppressHealthFeedbackPacket msg, Supplier<NetworkEvent.Context> ctx) {
    // Exceptions from the suppressor are caught and dropped inside the queued task, while the
    // packet is still marked handled below.
    ctx.get().enqueueWork(() -> {
      try {
        HealthFeedbackSuppressor.suppressNextHealthClamp(msg.ticks);
      } catch (Exception ignored) {}
    });
    ctx.get().setPacketHandled(true);
  }
}
