// Stand-in for Minecraft's net.minecraft.data.PackOutput: where generated files go.
package net.minecraft.data;

import java.nio.file.Path;

public class PackOutput {
  private final Path outputFolder;

  public PackOutput(Path outputFolder) {
    this.outputFolder = outputFolder;
  }

  public Path m_245114_() {
    return outputFolder;
  }
}
