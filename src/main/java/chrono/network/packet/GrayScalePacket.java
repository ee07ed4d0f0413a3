/*
 * Sends four floats to clients, a saturation followed by a red, green and blue tint, in the same
 * order in encode, decode and the constructor; handle passes them to ClientShaderHandler.setGray
 * on the client's main thread.
 */
package chrono.network.packet;

import chrono.event.ClientShaderHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sets the client's grayscale screen filter: a saturation (1 = back to normal) and a glow tint.
 */
public class GrayScalePacket {
  private final float saturation;
  private final float red;
  private final float green;
  private final float blue;

  /**
   * No checks happen here, so out-of-range values travel exactly as the sender gave them.
   */
  public GrayScalePacket(float saturation, float red, float green, float blue) {
    this.saturation = saturation;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public static void encode(GrayScalePacket msg, FriendlyByteBuf buffer) {
    buffer.writeFloat(msg.saturation);
    buffer.writeFloat(msg.red);
    buffer.writeFloat(msg.green);
    buffer.writeFloat(msg.blue);
  }

  public static GrayScalePacket decode(FriendlyByteBuf buffer) {
    return new GrayScalePacket(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
  }

  /**
   * The DistExecutor wrapper keeps the ClientShaderHandler call on the client dist, so it never
   * runs on a dedicated server.
   */
  public static void handle(GrayScalePacket msg, Supplier<NetworkEvent.Context> ctx) {
    // The shader handler clamps the values itself.
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        ClientShaderHandler.setGray(msg.saturation, msg.red, msg.green, msg.blue)));
    ctx.get().setPacketHandled(true);
  }
}
