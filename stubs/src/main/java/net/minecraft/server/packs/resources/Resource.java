// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource: a file found in a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

public class Resource {
  private final PackResources source;
  private final IoSupplier<InputStream> streamSupplier;

  public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
    this.source = source;
    this.streamSupplier = streamSupplier;
  }

  public InputStream m_215507_() throws IOException {
    return streamSupplier.get();
  }
}
