// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only what the mod uses.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
  private final List<Tag> list = new ArrayList<>();
  private byte type;

  public ListTag() {
  }

  @Override
  public byte m_7060_() {
    return 9;
  }

  public int m_7264_() {
    return type;
  }

  @Override
  public ListTag m_6426_() {
    ListTag copy = new ListTag();
    copy.type = type;
    for (Tag t : list) copy.list.add(t.m_6426_());
    return copy;
  }

  private boolean accepts(Tag tag) {
    if (tag.m_7060_() == 0) return false;
    if (type == 0) {
      type = tag.m_7060_();
      return true;
    }
    return type == tag.m_7060_();
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public Tag get(int index) {
    return list.get(index);
  }

  @Override
  public Tag set(int index, Tag tag) {
    Tag old = list.get(index);
    if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    list.set(index, tag);
    return old;
  }

  @Override
  public void add(int index, Tag tag) {
    if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    list.add(index, tag);
  }

  @Override
  public Tag remove(int index) {
    Tag old = list.remove(index);
    if (list.isEmpty()) type = 0;
    return old;
  }

  @Override
  public void clear() {
    list.clear();
    type = 0;
  }

  public CompoundTag m_128728_(int index) {
    if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) return c;
    return new CompoundTag();
  }

  @Override
  public String toString() {
    // Separates elements with ", " as Java lists do, giving [a, b] where the game writes [a,b].
    return list.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ListTag l && l.list.equals(list);
  }

  @Override
  public int hashCode() {
    return list.hashCode();
  }
}
