package chrono.mixin.client;

import chrono.entity.render.GrayBlockEffect;

import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side: positions that {@link GrayBlockEffect} marks as hidden are
 * reported as air by {@link RenderChunkRegion#getBlockState}, so the chunk
 * baking pass treats them as empty space.
 */
@Mixin(RenderChunkRegion.class)
public class GrayBlockHideMixin {

    /**
     * Runs before the vanilla lookup so a hidden position never reaches the real block state; the
     * cancel replaces the result for this render region only.
     */
    @Inject(
            method = "getBlockState",
            at = @At("HEAD"),
            cancellable = true)
    private void chrono$hideGrayBlock(BlockPos pos,
                                      CallbackInfoReturnable<BlockState> cir) {
        if (GrayBlockEffect.isRenderHidden(pos)) {
            // Air's default state makes the chunk mesher emit no faces here.
            cir.setReturnValue(Blocks.f_50016_.m_49966_());
        }
    }
}
