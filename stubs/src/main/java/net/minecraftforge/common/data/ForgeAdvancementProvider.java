// Stand-in for Forge's net.minecraftforge.common.data.ForgeAdvancementProvider: data provider that runs advancement generators.
package net.minecraftforge.common.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.google.gson.GsonBuilder;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public class ForgeAdvancementProvider implements DataProvider {
  private final PackOutput output;
  private final CompletableFuture<HolderLookup.Provider> registries;
  private final ExistingFileHelper existingFileHelper;
  private final List<AdvancementGenerator> subProviders;

  public ForgeAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
      ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders) {
    this.output = output;
    this.registries = registries;
    this.existingFileHelper = existingFileHelper;
    this.subProviders = subProviders;
  }

  // Runs every generator and collects what they save.
  public CompletableFuture<List<Advancement>> generate() {
    return registries.thenApply(provider -> {
      List<Advancement> saved = new ArrayList<>();
      for (AdvancementGenerator gen : subProviders) {
        gen.generate(provider, saved::add, existingFileHelper);
      }
      return saved;
    });
  }

  // Writes each advancement as data/<namespace>/advancements/<path>.json under the pack output.
  @Override
  public CompletableFuture<?> m_213708_(CachedOutput cache) {
    // Forge's provider writes through vanilla DataProvider.saveStable, which sorts keys and passes
    // a content hash; this stub pretty-prints with a fresh Gson in the order the JSON was built,
    // with no hash.
    return generate().thenAccept(list -> {
      Set<ResourceLocation> seen = new HashSet<>();
      for (Advancement advancement : list) {
        ResourceLocation id = advancement.m_138327_();
        if (!seen.add(id)) throw new IllegalStateException("Duplicate advancement " + id);
        Path path = output.m_245114_().resolve("data").resolve(id.m_135827_()).resolve("advancements")
            .resolve(id.m_135815_() + ".json");
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(advancement.standinToJson());
        try {
          cache.m_213871_(path, (json + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    });
  }

  @Override
  public String m_6055_() {
    return "Advancements";
  }

  public interface AdvancementGenerator {
    void generate(HolderLookup.Provider registries, Consumer<Advancement> saver, ExistingFileHelper existingFileHelper);
  }
}
