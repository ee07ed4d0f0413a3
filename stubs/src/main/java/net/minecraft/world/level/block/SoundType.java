// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: only what the mod uses.
package net.minecraft.world.level.block;

// The host also carries break/step/place/hit/fall SoundEvents; only volume and pitch are kept here.
public class SoundType {
  public static final SoundType f_279557_ = new SoundType(1.0F, 1.0F);  // EMPTY
  public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);   // STONE
  public static final SoundType f_56746_ = new SoundType(1.0F, 1.0F);   // SAND
  public static final SoundType f_154661_ = new SoundType(1.0F, 1.0F);  // DEEPSLATE

  private final float volume;
  private final float pitch;

  public SoundType(float volume, float pitch) {
    this.volume = volume;
    this.pitch = pitch;
  }
}
