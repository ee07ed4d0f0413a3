// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: indexed message codecs and handlers.
// A sent message is encoded to a FriendlyByteBuf, decoded again, and the copy goes to the sink the stand-in
// host installs; the host then calls handle(...) on the receiving side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
  public interface Sink {
    // target is null for sendToServer
    void deliver(SimpleChannel channel, NetworkDirection direction, PacketDistributor.PacketTarget target, Object message);
  }

  private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
      BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
  }

  private static volatile Sink sink;

  private final ResourceLocation name;
  private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

  public SimpleChannel(ResourceLocation name) {
    this.name = name;
  }

  public static void setSink(Sink newSink) {
    sink = newSink;
  }

  public ResourceLocation getName() {
    return name;
  }

  public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
      Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
      Optional<NetworkDirection> networkDirection) {
    for (Codec<?> c : codecs.values()) {
      if (c.index() == index) {
        throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
      }
    }
    codecs.put(messageType, new Codec<>(index, encoder, decoder, messageConsumer, networkDirection));
  }

  // The registered message types by index, with their direction ("S->C", "C->S" or "any"), e.g. "3 FooPacket S->C".
  public java.util.List<String> standinMessages() {
    java.util.List<Map.Entry<Class<?>, Codec<?>>> list = new java.util.ArrayList<>(codecs.entrySet());
    list.sort(java.util.Comparator.comparingInt(e -> e.getValue().index()));
    java.util.List<String> out = new java.util.ArrayList<>();
    for (Map.Entry<Class<?>, Codec<?>> e : list) {
      String dir = e.getValue().direction().map(d -> d == NetworkDirection.PLAY_TO_SERVER ? "C->S" : "S->C").orElse("any");
      out.add(e.getValue().index() + " " + e.getKey().getSimpleName() + " " + dir);
    }
    return out;
  }

  public <M> void sendToServer(M message) {
    dispatch(NetworkDirection.PLAY_TO_SERVER, null, message);
  }

  public <M> void send(PacketDistributor.PacketTarget target, M message) {
    dispatch(target.getDirection(), target, message);
  }

  @SuppressWarnings("unchecked")
  private <M> Codec<M> codec(M message) {
    Codec<M> c = (Codec<M>) codecs.get(message.getClass());
    if (c == null) {
      throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
    }
    return c;
  }

  private <M> void dispatch(NetworkDirection direction, PacketDistributor.PacketTarget target, M message) {
    Codec<M> c = codec(message);
    if (c.direction().isPresent() && c.direction().get() != direction) {
      throw new IllegalStateException("Message " + message.getClass().getName() + " may not be sent " + direction);
    }
    FriendlyByteBuf buf = new FriendlyByteBuf();
    c.encoder().accept(message, buf);
    // Both codec steps run here on the sending thread before send returns; Forge decodes later on
    // the receiver's network thread.
    M copy = c.decoder().apply(buf);
    Sink s = sink;
    // With no sink the copy is dropped silently, where Forge would send it over the network
    // connection.
    if (s != null) {
      s.deliver(this, direction, target, copy);
    }
  }

  // Runs the registered handler for a received message, as the receiving side would.
  public <M> void handle(M message, NetworkEvent.Context context) {
    codec(message).handler().accept(message, () -> context);
  }
}
