/*
 * An @Accessor with no name derives the field from the getter, so getPasses returns the chain's
 * passes list itself.
 */
package chrono.mixin.client.access;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link PostChain} 的内部访问器，暴露 {@code passes} 字段。
 */
@Mixin(PostChain.class)
public interface PostChainAccessor {

    @Accessor
    List<PostPass> getPasses();
}
