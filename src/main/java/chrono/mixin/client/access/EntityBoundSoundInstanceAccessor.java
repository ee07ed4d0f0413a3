/*
 * Exposes the entity held by an EntityBoundSoundInstance through a cast through Object. The value
 * can be null, and both SoundEnginePlayFreezeMixin paths check for that before use.
 */
package chrono.mixin.client.access;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link EntityBoundSoundInstance} 私有字段 {@code entity} 的访问器，时停音效抑制路径通过本字段反查 {@code SoundInstance} 是否挂着冻结实体。
 */
@Mixin(EntityBoundSoundInstance.class)
public interface EntityBoundSoundInstanceAccessor {

    @Accessor("entity")
    Entity chrono$getEntity();
}
