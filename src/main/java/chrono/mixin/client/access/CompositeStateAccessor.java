/*
 * Interface mixin that lets code read a RenderType.CompositeState's texture state by casting the
 * state to this interface and calling chrono$getTextureState. The value is returned as the
 * declared shard type.
 */
package chrono.mixin.client.access;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link RenderType.CompositeState} 的内部访问器，暴露私有 {@code textureState} 字段。
 */
@Mixin(RenderType.CompositeState.class)
public interface CompositeStateAccessor {

    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard chrono$getTextureState();
}
