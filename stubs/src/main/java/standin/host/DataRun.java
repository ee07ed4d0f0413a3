// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the data run (GatherDataEvent).
package standin.host;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DataRun {
  private DataRun() {
  }

  public static void run(IEventBus modBus, Path outDir, PrintStream out) {
    Path root = outDir.toAbsolutePath().normalize();
    DataGenerator generator = new DataGenerator(root);
    // The lookup is an empty provider, not the game's registries built from vanilla and mod data.
    CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(new HolderLookup.Provider() {
    });
    modBus.post(new GatherDataEvent(generator, new ExistingFileHelper(), lookup, true));
    out.println("[data] GatherDataEvent: " + generator.getProvidersView().size() + " provider(s), output " + root);

    int total = 0;
    for (DataProvider provider : generator.getProvidersView()) {
      AtomicInteger written = new AtomicInteger();
      // Every file is written; the game's cache skips files whose hash is unchanged.
      CachedOutput cache = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
        written.incrementAndGet();
        out.println("[data]   wrote " + root.relativize(path));
      };
      try {
        provider.m_213708_(cache).join();
        out.println("[data] " + provider.m_6055_() + ": " + written.get() + " file(s)");
      } catch (RuntimeException e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        out.println("[data] " + provider.m_6055_() + " FAILED after " + written.get() + " file(s): " + cause);
      }
      total += written.get();
    }
    out.println("[data] done: " + total + " file(s) written under " + root);
  }
}
