// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry: creates named network channels.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
  private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

  // The channels created so far, in order (the game keeps them in its channel registry).
  public static List<SimpleChannel> standinChannels() {
    return Collections.unmodifiableList(CHANNELS);
  }

  public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
      Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
    String version = networkProtocolVersion.get();
    if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
      throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + version);
    }
    SimpleChannel channel = new SimpleChannel(name);
    CHANNELS.add(channel);
    return channel;
  }
}
