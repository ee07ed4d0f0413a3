// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only what the mod uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
  /**
   * Keeps insertion order, so key sets, copies and toString follow the order of puts; the game's
   * compound keeps its tags in a hash map with no set order.
   */
  private final Map<String, Tag> tags = new LinkedHashMap<>();

  public CompoundTag() {
  }

  @Override
  public byte m_7060_() {
    return 10;
  }

  @Override
  public CompoundTag m_6426_() {
    CompoundTag copy = new CompoundTag();
    tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
    return copy;
  }

  public Set<String> m_128431_() {
    return tags.keySet();
  }

  public boolean m_128456_() {
    return tags.isEmpty();
  }

  public Tag m_128365_(String key, Tag value) {
    if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
    return tags.put(key, value);
  }

  public void m_128344_(String key, byte value) {
    tags.put(key, ByteTag.m_128266_(value));
  }

  public void m_128376_(String key, short value) {
    tags.put(key, ShortTag.m_129258_(value));
  }

  public void m_128405_(String key, int value) {
    tags.put(key, IntTag.m_128679_(value));
  }

  public void m_128356_(String key, long value) {
    tags.put(key, LongTag.m_128882_(value));
  }

  public void m_128350_(String key, float value) {
    tags.put(key, FloatTag.m_128566_(value));
  }

  public void m_128347_(String key, double value) {
    tags.put(key, DoubleTag.m_128500_(value));
  }

  public void m_128359_(String key, String value) {
    tags.put(key, StringTag.m_129297_(value));
  }

  public void m_128379_(String key, boolean value) {
    tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0)));
  }

  public void m_128362_(String key, UUID value) {
    tags.put(key, NbtUtils.m_129226_(value));
  }

  public boolean m_128403_(String key) {
    Tag tag = tags.get(key);
    return tag instanceof IntArrayTag a && a.size() == 4;
  }

  public UUID m_128342_(String key) {
    return NbtUtils.m_129233_(tags.get(key));
  }

  public Tag m_128423_(String key) {
    return tags.get(key);
  }

  public byte m_128435_(String key) {
    Tag tag = tags.get(key);
    return tag == null ? 0 : tag.m_7060_();
  }

  public boolean m_128441_(String key) {
    return tags.containsKey(key);
  }

  public boolean m_128425_(String key, int type) {
    int id = m_128435_(key);
    if (id == type) return true;
    if (type != TAG_ANY_NUMERIC) return false;
    return id >= TAG_BYTE && id <= TAG_DOUBLE;
  }

  private NumericTag num(String key) {
    return tags.get(key) instanceof NumericTag n ? n : null;
  }

  public byte m_128445_(String key) {
    NumericTag n = num(key);
    return n == null ? 0 : n.m_7063_();
  }

  public int m_128451_(String key) {
    NumericTag n = num(key);
    return n == null ? 0 : n.m_7047_();
  }

  public long m_128454_(String key) {
    NumericTag n = num(key);
    return n == null ? 0L : n.m_7046_();
  }

  public float m_128457_(String key) {
    NumericTag n = num(key);
    return n == null ? 0.0F : n.m_7057_();
  }

  public double m_128459_(String key) {
    NumericTag n = num(key);
    return n == null ? 0.0D : n.m_7061_();
  }

  public boolean m_128471_(String key) {
    return m_128445_(key) != 0;
  }

  public String m_128461_(String key) {
    Tag tag = tags.get(key);
    return tag instanceof StringTag s ? s.m_7916_() : "";
  }

  public CompoundTag m_128469_(String key) {
    Tag tag = tags.get(key);
    return tag instanceof CompoundTag c ? c : new CompoundTag();
  }

  public ListTag m_128437_(String key, int type) {
    Tag tag = tags.get(key);
    if (tag instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type)) return list;
    return new ListTag();
  }

  public void m_128473_(String key) {
    tags.remove(key);
  }

  public CompoundTag m_128391_(CompoundTag other) {
    for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
      Tag value = e.getValue();
      if (value instanceof CompoundTag src && tags.get(e.getKey()) instanceof CompoundTag dst) {
        dst.m_128391_(src);
      } else {
        tags.put(e.getKey(), value.m_6426_());
      }
    }
    return this;
  }

  @Override
  public String toString() {
    // Numbers print without the SNBT type letters the game adds (1, not 1b) and keys are never
    // quoted, so this text can differ from the game's.
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String, Tag> e : tags.entrySet()) {
      if (sb.length() > 1) sb.append(',');
      sb.append(e.getKey()).append(':').append(e.getValue());
    }
    return sb.append('}').toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CompoundTag c && c.tags.equals(tags);
  }

  @Override
  public int hashCode() {
    return tags.hashCode();
  }
}
