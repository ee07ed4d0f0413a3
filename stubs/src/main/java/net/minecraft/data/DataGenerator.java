// Stand-in for Minecraft's net.minecraft.data.DataGenerator: collects the providers of a data run.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only collects providers; unlike the game's generator it has no run step.
 */
public class DataGenerator {
  private final PackOutput vanillaPackOutput;
  private final List<DataProvider> providersToRun = new ArrayList<>();

  public DataGenerator(Path rootOutputFolder) {
    this.vanillaPackOutput = new PackOutput(rootOutputFolder);
  }

  public PackOutput getPackOutput() {
    return vanillaPackOutput;
  }

  public <T extends DataProvider> T addProvider(boolean run, T provider) {
    if (run) providersToRun.add(provider);
    return provider;
  }

  public List<DataProvider> getProvidersView() {
    return Collections.unmodifiableList(providersToRun);
  }
}
