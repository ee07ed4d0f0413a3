/*
 * Carries an RGB colour as three floats to the server, which stores them in the sending player's
 * persistent data under the ChronoGlowColorR, ChronoGlowColorG and ChronoGlowColorB keys. encode
 * and decode both use red, green, blue order and must stay matched.
 */
package chrono.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SyncGlowColorPacket {
  private final float red;
  private final float green;
  private final float blue;

  public SyncGlowColorPacket(float red, float green, float blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public static void encode(SyncGlowColorPacket msg, FriendlyByteBuf buffer) {
    buffer.writeFloat(msg.red);
    buffer.writeFloat(msg.green);
    buffer.writeFloat(msg.blue);
  }

  public static SyncGlowColorPacket decode(FriendlyByteBuf buffer) {
    return new SyncGlowColorPacket(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
  }

  public static void handle(SyncGlowColorPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> {
      // With no sending player nothing is stored. The values are saved exactly as received, with
      // no range check, so a float outside 0 to 1 is kept as is.
      ServerPlayer player = ctx.get().getSender();
      if (player != null) {
        player.getPersistentData().m_128350_("ChronoGlowColorR", msg.red);
        player.getPersistentData().m_128350_("ChronoGlowColorG", msg.green);
        player.getPersistentData().m_128350_("ChronoGlowColorB", msg.blue);
      }
    });
    ctx.get().setPacketHandled(true);
  }
}
