// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: only what the mod uses.
package net.minecraft.world.level.material;

public class MapColor {
  public static final MapColor f_283808_ = new MapColor(0, 0);          // NONE
  public static final MapColor f_283913_ = new MapColor(6, 10987431);   // METAL
  public static final MapColor f_283761_ = new MapColor(7, 31744);      // PLANT

  private final int id;
  private final int col;

  private MapColor(int id, int col) {
    this.id = id;
    this.col = col;
  }
}
