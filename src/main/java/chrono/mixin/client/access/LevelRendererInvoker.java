/*
 * Interface mixin that lets code call LevelRenderer's private renderEntity directly, passing
 * camera coordinates, partial tick, pose stack and buffer source. The arguments are forwarded in
 * the target method's parameter order.
 */
package chrono.mixin.client.access;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * {@link LevelRenderer} 的内部访问器，调用私有 {@code renderEntity}。
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererInvoker {

    @Invoker("renderEntity")
    void chrono$invokeRenderEntity(Entity entity, double camX, double camY, double camZ,
                                    float partialTick, PoseStack poseStack, MultiBufferSource buffers);
}
