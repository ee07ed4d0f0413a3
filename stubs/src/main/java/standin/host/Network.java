// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the network between the integrated server
// and the client. Each packet sent on a SimpleChannel is printed; the channel has already encoded and decoded it, and
// here it is handled on the receiving side (S->C on the client, C->S on the server with the player as sender).
package standin.host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

final class Network {
  private Network() {
  }

  static void install(Host host) {
    SimpleChannel.setSink((channel, direction, target, message) -> deliver(host, channel, direction, target, message));
  }

  private static void deliver(Host host, SimpleChannel channel, NetworkDirection direction, PacketDistributor.PacketTarget target,
      Object message) {
    String name = message.getClass().getSimpleName();
    if (direction == NetworkDirection.PLAY_TO_SERVER) {
      host.out().println("[packet] " + channel.getName() + " C->S " + name + " from " + host.player().m_7755_().getString());
      handle(host, channel, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, host.player(), null));
      return;
    }
    List<ServerPlayer> to = recipients(host, target);
    StringBuilder names = new StringBuilder();
    for (ServerPlayer p : to) names.append(names.length() == 0 ? "" : ",").append(p.m_7755_().getString());
    host.out().println("[packet] " + channel.getName() + " S->C " + name + " to " + target.distributor()
        + " [" + names + "]");
    // The one client in this process is the host's player.
    if (to.contains(host.player())) {
      handle(host, channel, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, null));
    }
  }

  private static void handle(Host host, SimpleChannel channel, Object message, NetworkEvent.Context ctx) {
    try {
      // The handler runs at once on this thread, whereas Forge runs it on the network thread.
      channel.handle(message, ctx);
    } catch (RuntimeException | LinkageError e) {
      host.out().println("[packet] handling " + message.getClass().getSimpleName() + " failed: " + e);
    }
  }

  @SuppressWarnings("unchecked")
  private static List<ServerPlayer> recipients(Host host, PacketDistributor.PacketTarget target) {
    List<ServerPlayer> all = host.server().m_6846_().m_11314_();
    List<ServerPlayer> out = new ArrayList<>();
    PacketDistributor<?> d = target.distributor();
    Object arg = target.argument();
    // Other distributors, such as TRACKING_ENTITY or TRACKING_CHUNK, reach no player here, unlike
    // Forge.
    if (d == PacketDistributor.PLAYER) {
      if (arg instanceof ServerPlayer p) out.add(p);
    } else if (d == PacketDistributor.ALL) {
      out.addAll(all);
    } else if (d == PacketDistributor.DIMENSION) {
      ResourceKey<Level> dim = (ResourceKey<Level>) arg;
      for (ServerPlayer p : all) if (p.m_9236_().m_46472_().equals(dim)) out.add(p);
    } else if (d == PacketDistributor.NEAR) {
      // Forge passes r2 (a radius) to PlayerList.broadcast, which squares it.
      PacketDistributor.TargetPoint tp = (PacketDistributor.TargetPoint) arg;
      for (ServerPlayer p : all) {
        if (p == tp.excluded() || !p.m_9236_().m_46472_().equals(tp.dim)) continue;
        double dx = tp.x - p.m_20185_(), dy = tp.y - p.m_20186_(), dz = tp.z - p.m_20189_();
        if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2) out.add(p);
      }
    }
    return out;
  }
}
