// Stand-in for Minecraft's MultiPackResourceManager: packs of one type, later packs win.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
  private final PackType type;
  private final List<PackResources> packs;

  public MultiPackResourceManager(PackType type, List<PackResources> packs) {
    this.type = type;
    this.packs = new ArrayList<>(packs);
  }

  @Override
  public Optional<Resource> m_213713_(ResourceLocation location) {
    for (int i = packs.size() - 1; i >= 0; i--) {
      PackResources pack = packs.get(i);
      IoSupplier<InputStream> supplier = pack.m_214146_(type, location);
      if (supplier != null) return Optional.of(new Resource(pack, supplier));
    }
    return Optional.empty();
  }

  @Override
  public void close() {
    for (PackResources pack : packs) pack.close();
  }
}
