/*
 * Carries a tick rate, a pause flag, two UUID sets and an optional field made of a dimension,
 * centre, radius and RGB tint to the receiver, which applies everything at once through
 * ChronoTickrate.applyClientState on the main thread. encode writes each set as a count followed
 * by that many UUIDs, then a flag saying whether the field block follows. decode reads the same
 * sequence, and when the flag is false it falls back to a null dimension and centre, radius 0 and
 * a white 1,1,1 tint.
 */
package chrono.network.packet;

import chrono.time.ChronoTickrate;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class SyncTickratePacket {
  private final float tickrate;
  private final boolean paused;
  private final Set<UUID> whitelist;
  private final Set<UUID> freezeTargets;
  private final ResourceKey<Level> dimension;
  private final Vec3 center;
  private final double radius;
  private final float red;
  private final float green;
  private final float blue;

  public SyncTickratePacket(float tickrate, boolean paused, Set<UUID> whitelist, Set<UUID> freezeTargets,
                            ResourceKey<Level> dimension, Vec3 center, double radius,
                            float red, float green, float blue) {
    this.tickrate = tickrate;
    this.paused = paused;
    // Both sets are copied into new HashSets and null becomes an empty set, so encode can iterate
    // them without null checks and later changes to the caller's sets do not reach the packet.
    this.whitelist = whitelist == null ? new HashSet<>() : new HashSet<>(whitelist);
    this.freezeTargets = freezeTargets == null ? new HashSet<>() : new HashSet<>(freezeTargets);
    this.dimension = dimension;
    this.center = center;
    // A negative radius is clamped to 0, which encode treats as having no field.
    this.radius = Math.max(0.0D, radius);
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public static void encode(SyncTickratePacket msg, FriendlyByteBuf buf) {
    buf.writeFloat(msg.tickrate);
    buf.writeBoolean(msg.paused);
    buf.m_130130_(msg.whitelist.size());
    for (UUID uuid : msg.whitelist) {
      buf.m_130077_(uuid);
    }
    buf.m_130130_(msg.freezeTargets.size());
    for (UUID uuid : msg.freezeTargets) {
      buf.m_130077_(uuid);
    }
    // The field is sent only when dimension and centre are both set and radius is above 0. For
    // example, radius 0 with a set centre writes just a false flag, and the tint is not sent
    // either.
    boolean hasField = msg.dimension != null && msg.center != null && msg.radius > 0.0D;
    buf.writeBoolean(hasField);
    if (hasField) {
      buf.m_130085_(msg.dimension.m_135782_());
      buf.writeDouble(msg.center.f_82479_);
      buf.writeDouble(msg.center.f_82480_);
      buf.writeDouble(msg.center.f_82481_);
      buf.writeDouble(msg.radius);
      buf.writeFloat(msg.red);
      buf.writeFloat(msg.green);
      buf.writeFloat(msg.blue);
    }
  }

  public static SyncTickratePacket decode(FriendlyByteBuf buf) {
    float tickrate = buf.readFloat();
    boolean paused = buf.readBoolean();
    int whitelistCount = buf.m_130242_();
    // Initial capacity is at least 4, so a count of 0 still builds a small set.
    HashSet<UUID> whitelist = new HashSet<>(Math.max(4, whitelistCount));
    for (int i = 0; i < whitelistCount; i++) {
      whitelist.add(buf.m_130259_());
    }
    int freezeCount = buf.m_130242_();
    HashSet<UUID> freezeTargets = new HashSet<>(Math.max(4, freezeCount));
    for (int i = 0; i < freezeCount; i++) {
      freezeTargets.add(buf.m_130259_());
    }
    ResourceKey<Level> dimension = null;
    Vec3 center = null;
    double radius = 0.0D;
    float red = 1.0F;
    float green = 1.0F;
    float blue = 1.0F;
    if (buf.readBoolean()) {
      dimension = ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_());
      center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
      radius = buf.readDouble();
      red = buf.readFloat();
      green = buf.readFloat();
      blue = buf.readFloat();
    }
    return new SyncTickratePacket(tickrate, paused, whitelist, freezeTargets, dimension, center, radius, red, green, blue);
  }

  public static void handle(SyncTickratePacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> ChronoTickrate.applyClientState(msg.tickrate, msg.paused, msg.whitelist, msg.freezeTargets, msg.dimension, msg.center, msg.radius, msg.red, msg.green, msg.blue));
    ctx.get().setPacketHandled(true);
  }
}
