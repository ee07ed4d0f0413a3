// Stand-in for Forge's net.minecraftforge.common.data.ExistingFileHelper: checks files during data generation.
package net.minecraftforge.common.data;

public class ExistingFileHelper {
  public ExistingFileHelper() {
  }
}
