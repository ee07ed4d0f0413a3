// Stand-in for Minecraft's net.minecraft.util.ClassInstanceMultiMap: items grouped by class.
package net.minecraft.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassInstanceMultiMap<T> extends AbstractCollection<T> {
  private final Class<T> baseClass;
  private final List<T> allInstances = new ArrayList<>();

  public ClassInstanceMultiMap(Class<T> baseClass) {
    this.baseClass = baseClass;
  }

  @Override
  public boolean add(T value) {
    return allInstances.add(value);
  }

  @Override
  public boolean remove(Object value) {
    return allInstances.remove(value);
  }

  /**
   * Scans every item on each call and returns a new list, while the game keeps a list per class
   * and returns an unmodifiable view of it.
   */
  @SuppressWarnings("unchecked")
  public <S> List<S> m_13533_(Class<S> type) {
    if (!baseClass.isAssignableFrom(type)) throw new IllegalArgumentException("Don't know how to search for " + type);
    List<S> out = new ArrayList<>();
    for (T t : allInstances) {
      if (type.isInstance(t)) out.add((S) t);
    }
    return out;
  }

  @Override
  public Iterator<T> iterator() {
    return allInstances.iterator();
  }

  @Override
  public int size() {
    return allInstances.size();
  }
}
