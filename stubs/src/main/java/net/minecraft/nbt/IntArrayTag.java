// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: holds an int array (used for UUIDs).
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
  private int[] data;

  public IntArrayTag(int[] data) {
    this.data = data;
  }

  public int[] m_128648_() {
    return data;
  }

  public int size() {
    return data.length;
  }

  @Override
  public byte m_7060_() {
    return 11;
  }

  @Override
  public IntArrayTag m_6426_() {
    return new IntArrayTag(data.clone());
  }

  @Override
  public String toString() {
    // Joins values with ", ", giving [I;1, 2] where the game prints [I;1,2].
    return "[I;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntArrayTag t && Arrays.equals(t.data, data);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(data);
  }
}
