// Stand-in for Minecraft's net.minecraft.data.CachedOutput: where a data run writes its files
// (the host also passes a content hash, which needs Guava and is left out here).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;

public interface CachedOutput {
  void m_213871_(Path path, byte[] data) throws IOException;
}
