// Stand-in for Forge's net.minecraftforge.common.data.ForgeAdvancementProvider: data provider that runs advancement generators.
package net.minecraftforge.common.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

public class ForgeAdvancementProvider {
  private final CompletableFuture<HolderLookup.Provider> registries;
  private final ExistingFileHelper existingFileHelper;
  private final List<AdvancementGenerator> subProviders;

  public ForgeAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
      ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders) {
    this.registries = registries;
    this.existingFileHelper = existingFileHelper;
    this.subProviders = subProviders;
  }

  // Runs every generator and collects what they save (writing JSON files is not part of the stand-in).
  public CompletableFuture<List<Advancement>> generate() {
    return registries.thenApply(provider -> {
      List<Advancement> saved = new ArrayList<>();
      for (AdvancementGenerator gen : subProviders) {
        gen.generate(provider, saved::add, existingFileHelper);
      }
      return saved;
    });
  }

  public interface AdvancementGenerator {
    void generate(HolderLookup.Provider registries, Consumer<Advancement> saver, ExistingFileHelper existingFileHelper);
  }
}
