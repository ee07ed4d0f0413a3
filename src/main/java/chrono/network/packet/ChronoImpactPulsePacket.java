/*
 * Carries one pulse from the server to clients and turns it back into a call to
 * TimeFieldRenderer.spawnChronosapienImpactPulse there. encode writes the nine fields in
 * declaration order, and decode reads them back in that order through the nine-argument
 * constructor, so the field list, encode and decode must change together. The two Vec3
 * constructors only unpack the position and, in the shorter form, fill in style 0.
 */
package chrono.network.packet;

import chrono.entity.render.TimeFieldRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Spawns the Chronosapien impact pulse at a point on the client, with a tint, whether the sphere
 * pulse is drawn and the pulse style (0 impact, 1 custom skill pulse, 2 fast release ring).
 */
public class ChronoImpactPulsePacket {
  private final double x;
  private final double y;
  private final double z;
  private final boolean explosive;
  private final float red;
  private final float green;
  private final float blue;
  private final boolean renderSpherePulse;
  /**
   * Not range-checked here: whatever int the sender passes is written as-is and handed to the
   * renderer unchanged.
   */
  private final int pulseStyle;

  public ChronoImpactPulsePacket(double x, double y, double z, boolean explosive, float red, float green, float blue,
                                 boolean renderSpherePulse, int pulseStyle) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.explosive = explosive;
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.renderSpherePulse = renderSpherePulse;
    this.pulseStyle = pulseStyle;
  }

  public ChronoImpactPulsePacket(Vec3 pos, boolean explosive, float red, float green, float blue,
                                 boolean renderSpherePulse, int pulseStyle) {
    // The three Vec3 components go into the x, y and z parameters in that order, which is the same
    // order encode writes them.
    this(pos.f_82479_, pos.f_82480_, pos.f_82481_, explosive, red, green, blue, renderSpherePulse, pulseStyle);
  }

  /**
   * Standard impact shockwave (style 0).
   */
  public ChronoImpactPulsePacket(Vec3 pos, boolean explosive, float red, float green, float blue,
                                 boolean renderSpherePulse) {
    this(pos, explosive, red, green, blue, renderSpherePulse, 0);
  }

  public static void encode(ChronoImpactPulsePacket msg, FriendlyByteBuf buffer) {
    buffer.writeDouble(msg.x);
    buffer.writeDouble(msg.y);
    buffer.writeDouble(msg.z);
    buffer.writeBoolean(msg.explosive);
    buffer.writeFloat(msg.red);
    buffer.writeFloat(msg.green);
    buffer.writeFloat(msg.blue);
    buffer.writeBoolean(msg.renderSpherePulse);
    // The style goes out last through m_130130_, and decode reads it last through m_130242_, so
    // the writer and reader must stay paired.
    buffer.m_130130_(msg.pulseStyle);
  }

  public static ChronoImpactPulsePacket decode(FriendlyByteBuf buffer) {
    return new ChronoImpactPulsePacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
        buffer.readBoolean(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
        buffer.readBoolean(), buffer.m_130242_());
  }

  /**
   * enqueueWork runs the call on the main thread instead of the network thread, and
   * DistExecutor.unsafeRunWhenOn runs it only on the client dist, so a dedicated server never
   * calls into TimeFieldRenderer.
   */
  public static void handle(ChronoImpactPulsePacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        TimeFieldRenderer.spawnChronosapienImpactPulse(new Vec3(msg.x, msg.y, msg.z), msg.explosive,
            msg.red, msg.green, msg.blue, msg.renderSpherePulse, msg.pulseStyle)));
    // The packet is marked handled at once, before the queued work has run.
    ctx.get().setPacketHandled(true);
  }
}
