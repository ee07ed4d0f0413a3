package chrono.mixin.client.access;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 访问 RenderType.CompositeRenderType（包私有）的私有 {@code state} 字段。
 * The target is named by string because the class is package-private in vanilla.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public interface CompositeRenderTypeAccessor {

    /**
     * Mixin generates the body of this method. The chrono$ prefix keeps the name from clashing
     * with other members on the target class.
     */
    @Accessor("state")
    RenderType.CompositeState chrono$getState();
}
