package chrono.network.packet;

import chrono.event.CameraShakeHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts a global camera shake on the client for a number of ticks at a given strength. No source
 * position is carried; the sender picks the recipients by distance.
 */
public class CameraShakePacket {
  private final int durationTicks;
  private final float strength;

  /**
   * Values are stored as given. Nothing checks their range here.
   */
  public CameraShakePacket(int durationTicks, float strength) {
    this.durationTicks = durationTicks;
    this.strength = strength;
  }

  public static void encode(CameraShakePacket msg, FriendlyByteBuf buffer) {
    // Fields are written in the same order decode reads them: duration first, then strength.
    // Changing one side alone misreads the rest.
    buffer.m_130130_(msg.durationTicks);
    buffer.writeFloat(msg.strength);
  }

  public static CameraShakePacket decode(FriendlyByteBuf buffer) {
    return new CameraShakePacket(buffer.m_130242_(), buffer.readFloat());
  }

  public static void handle(CameraShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
    // The work is queued onto the main thread. The client-only call is wrapped so a dedicated
    // server never loads the handler class.
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CameraShakeHandler.shake(msg.durationTicks, msg.strength)));
    ctx.get().setPacketHandled(true);
  }
}
