/*
 * Interface mixin that calls the private cutoutTexture method of an EmptyTextureStateShard through
 * a cast to this interface. The result is an Optional, so callers must handle the empty case,
 * where a shard has no cutout texture.
 */
package chrono.mixin.client.access;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * {@link RenderStateShard.EmptyTextureStateShard} 的内部访问器，调用私有 {@code cutoutTexture()}。
 */
@Mixin(RenderStateShard.EmptyTextureStateShard.class)
public interface EmptyTextureStateShardInvoker {

    @Invoker("cutoutTexture")
    Optional<ResourceLocation> chrono$invokeCutoutTexture();
}
