/*
 * Carries one boolean across the network and, on the receiving side, hands it to
 * ChronosapienClientSoundHandler.setSuppressVanilla on the main thread; encode writes the flag and
 * decode reads it back.
 */
package chrono.network.packet;

import chrono.event.ChronosapienClientSoundHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class HurtSoundSyncPacket {
  private final boolean suppressVanillaHurt;

  public HurtSoundSyncPacket(boolean suppressVanillaHurt) {
    this.suppressVanillaHurt = suppressVanillaHurt;
  }

  public static void encode(HurtSoundSyncPacket msg, FriendlyByteBuf buffer) {
    buffer.writeBoolean(msg.suppressVanillaHurt);
  }

  public static HurtSoundSyncPacket decode(FriendlyByteBuf buffer) {
    return new HurtSoundSyncPacket(buffer.readBoolean());
  }

  public static void handle(HurtSoundSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
    // enqueueWork runs the handler call later on the main thread, and any exception it throws is
    // caught and silently dropped.
    ctx.get().enqueueWork(() -> {
      try {
        ChronosapienClientSoundHandler.setSuppressVanilla(msg.suppressVanillaHurt);
      } catch (Exception ignored) {}
    });
    ctx.get().setPacketHandled(true);
  }
}
