// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced
// values, defined once per accessor and then read and written by it.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
  private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

  private final Entity entity;
  private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();
  private boolean isDirty;

  public SynchedEntityData(Entity entity) {
    this.entity = entity;
  }

  /** Gives the next free id for the class, counting ids already taken by its superclasses. */
  public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
    synchronized (ENTITY_ID_POOL) {
      int id;
      if (ENTITY_ID_POOL.containsKey(clazz)) {
        id = ENTITY_ID_POOL.get(clazz) + 1;
      } else {
        int last = -1;
        for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
          if (ENTITY_ID_POOL.containsKey(c)) {
            last = ENTITY_ID_POOL.get(c);
            break;
          }
        }
        id = last + 1;
      }
      if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
      ENTITY_ID_POOL.put(clazz, id);
      return serializer.m_135021_(id);
    }
  }

  public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
    int id = key.m_135015_();
    if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
    if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
    itemsById.put(id, new DataItem<>(key, value));
  }


  // packDirty: the values changed since the last call (what the tracker sends each tick), null if none.
  @javax.annotation.Nullable
  public java.util.List<DataValue<?>> m_135378_() {
    if (!isDirty) return null;
    java.util.List<DataValue<?>> out = new java.util.ArrayList<>();
    for (DataItem<?> item : itemsById.values()) {
      if (item.dirty) {
        item.dirty = false;
        out.add(item.value());
      }
    }
    isDirty = false;
    return out;
  }

  // getNonDefaultValues: what the add-entity pairing sends, null if all are at their defaults.
  @javax.annotation.Nullable
  public java.util.List<DataValue<?>> m_252804_() {
    java.util.List<DataValue<?>> out = null;
    for (DataItem<?> item : itemsById.values()) {
      if (!java.util.Objects.equals(item.value, item.initialValue)) {
        if (out == null) out = new java.util.ArrayList<>();
        out.add(item.value());
      }
    }
    return out;
  }

  // assignValues: the client takes the sent values and tells the entity of each changed accessor.
  public void m_135356_(java.util.List<DataValue<?>> values) {
    for (DataValue<?> v : values) {
      DataItem<?> item = itemsById.get(v.f_252469_());
      if (item != null) assign(item, v);
    }
    entity.m_269505_(values);
  }

  @SuppressWarnings("unchecked")
  private <T> void assign(DataItem<T> item, DataValue<?> v) {
    // No check that the sent serializer matches the accessor's, where vanilla throws
    // IllegalStateException on a mismatch.
    item.value = (T) v.f_252525_();
    entity.m_7350_(item.accessor);
  }

  public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252511_, T f_252525_) {
  }

  @SuppressWarnings("unchecked")
  private <T> DataItem<T> item(EntityDataAccessor<T> key) {
    DataItem<?> item = itemsById.get(key.m_135015_());
    if (item == null) throw new IllegalArgumentException("Could not find data item for " + key + " on " + entity);
    return (DataItem<T>) item;
  }

  public <T> T m_135370_(EntityDataAccessor<T> key) {
    return item(key).value;
  }

  public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
    m_276349_(key, value, false);
  }

  public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
    DataItem<T> item = item(key);
    if (force || !java.util.Objects.equals(value, item.value)) {
      item.value = value;
      item.dirty = true;
      isDirty = true;
      entity.m_7350_(key);
    }
  }

  private static final class DataItem<T> {
    final EntityDataAccessor<T> accessor;
    final T initialValue;
    T value;
    boolean dirty;

    DataItem(EntityDataAccessor<T> accessor, T value) {
      this.accessor = accessor;
      this.initialValue = value;
      this.value = value;
    }

    DataValue<T> value() {
      return new DataValue<>(accessor.m_135015_(), accessor.m_135016_(), value);
    }
  }
}
