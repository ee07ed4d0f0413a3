// Stand-in for Minecraft's net.minecraft.util.AbortableIterationConsumer: a visitor that can stop.
package net.minecraft.util;

@FunctionalInterface
public interface AbortableIterationConsumer<T> {
  enum Continuation {
    CONTINUE,
    ABORT;

    public boolean m_261146_() {
      return this == ABORT;
    }
  }

  Continuation m_260972_(T value);
}
