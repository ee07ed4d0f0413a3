/*
 * Interface mixin that calls EntityRenderer's getTextureLocation for any entity after a cast to
 * this interface. It returns whatever texture that renderer reports for the given entity.
 */
package chrono.mixin.client.access;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * {@link EntityRenderer} 的内部访问器，调用 {@code getTextureLocation} 获取实体贴图。
 */
@Mixin(EntityRenderer.class)
public interface EntityRendererInvoker {

    @Invoker("getTextureLocation")
    ResourceLocation chrono$invokeGetTextureLocation(Entity entity);
}
