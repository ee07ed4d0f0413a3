// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: only what the mod uses.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
  private NbtUtils() {
  }

  public static CompoundTag m_129224_(BlockPos pos) {
    CompoundTag tag = new CompoundTag();
    tag.m_128405_("X", pos.m_123341_());
    tag.m_128405_("Y", pos.m_123342_());
    tag.m_128405_("Z", pos.m_123343_());
    return tag;
  }

  public static BlockPos m_129239_(CompoundTag tag) {
    return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
  }

  public static IntArrayTag m_129226_(UUID id) {
    long most = id.getMostSignificantBits();
    long least = id.getLeastSignificantBits();
    return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
  }

  public static UUID m_129233_(Tag tag) {
    // Wrong type and wrong length share this message; the game's messages also name what was
    // found.
    if (!(tag instanceof IntArrayTag a) || a.size() != 4) {
      throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
    }
    int[] v = a.m_128648_();
    long most = ((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL);
    long least = ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL);
    return new UUID(most, least);
  }
}
