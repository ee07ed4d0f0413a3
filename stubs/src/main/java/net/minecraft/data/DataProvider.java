// Stand-in for Minecraft's net.minecraft.data.DataProvider: something a data run generates.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

public interface DataProvider {
  CompletableFuture<?> m_213708_(CachedOutput output);

  String m_6055_();
}
