// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: how one synced
// value type is written, read and copied.
package net.minecraft.network.syncher;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
  default EntityDataAccessor<T> m_135021_(int id) {
    return new EntityDataAccessor<>(id, this);
  }

  static <T> EntityDataSerializer<T> m_238095_(BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader) {
    // Writer and reader are dropped; Minecraft's serializer uses them.
    return new EntityDataSerializer<>() {
    };
  }
}
