// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: names who a server-to-client packet goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
  public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER");
  public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>("DIMENSION");
  public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>("NEAR");
  public static final PacketDistributor<Void> ALL = new PacketDistributor<>("ALL");

  private final String name;

  private PacketDistributor(String name) {
    this.name = name;
  }

  public PacketTarget with(Supplier<T> input) {
    // The supplier is called here at once; Forge calls it only when the packet is sent.
    return new PacketTarget(this, input.get());
  }

  public PacketTarget noArg() {
    return new PacketTarget(this, null);
  }

  @Override
  public String toString() {
    return name;
  }

  // The stand-in host reads distributor() and argument() to find the receiving players.
  public static class PacketTarget {
    private final PacketDistributor<?> distributor;
    private final Object argument;

    PacketTarget(PacketDistributor<?> distributor, Object argument) {
      this.distributor = distributor;
      this.argument = argument;
    }

    public PacketDistributor<?> distributor() {
      return distributor;
    }

    public Object argument() {
      return argument;
    }

    public NetworkDirection getDirection() {
      return NetworkDirection.PLAY_TO_CLIENT;
    }
  }

  public static final class TargetPoint {
    private final ServerPlayer excluded;
    public final double x;
    public final double y;
    public final double z;
    public final double r2;
    public final ResourceKey<Level> dim;

    public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
      this.excluded = excluded;
      this.x = x;
      this.y = y;
      this.z = z;
      this.r2 = r2;
      this.dim = dim;
    }

    public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
      this(null, x, y, z, r2, dim);
    }

    public ServerPlayer excluded() {
      return excluded;
    }
  }
}
