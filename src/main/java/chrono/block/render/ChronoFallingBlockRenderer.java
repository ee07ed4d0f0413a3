/*
 * Draws falling-block entities, choosing one of two paths each frame. If the carried block state
 * has the ENTITYBLOCK_ANIMATED render shape and its block is an EntityBlock that yields a block
 * entity, that block entity is built on the spot and drawn through the block-entity render
 * dispatcher. Any other state is handed whole to a wrapped vanilla FallingBlockRenderer. The
 * wrapped renderer and the dispatcher are obtained once in the constructor and reused for every
 * entity.
 */
package chrono.block.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChronoFallingBlockRenderer extends EntityRenderer<FallingBlockEntity> {
    /**
     * Fallback for every block state the animated path rejects, built from the same provider
     * context as this renderer.
     */
    private final FallingBlockRenderer vanillaRenderer;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;

    public ChronoFallingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.vanillaRenderer = new FallingBlockRenderer(context);
        this.blockEntityRenderDispatcher = Minecraft.m_91087_().m_167982_();
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(FallingBlockEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // When the custom path has drawn, only the superclass method runs afterwards, so the
        // vanilla renderer never draws the same entity a second time.
        if (renderChronoAnimatedBlock(entity, poseStack, buffer, packedLight)) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        vanillaRenderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Returns false without drawing when the shape is not ENTITYBLOCK_ANIMATED, when the block is
     * not an EntityBlock, or when it creates no block entity. True means the block entity was
     * passed to the dispatcher.
     */
    private boolean renderChronoAnimatedBlock(FallingBlockEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState blockState = entity.m_31980_();
        if (blockState.m_60799_() != RenderShape.ENTITYBLOCK_ANIMATED
                || !(blockState.m_60734_() instanceof EntityBlock entityBlock)) {
            return false;
        }
        // A new block entity is created every frame from the entity's m_20183_ value and the
        // carried state, so it keeps nothing between frames beyond what is copied in below.
        BlockEntity blockEntity = entityBlock.m_142194_(entity.m_20183_(), blockState);
        if (blockEntity == null) {
            return false;
        }
        // Skipped when f_31944_ is null, which leaves the block entity with only its freshly
        // created defaults.
        if (entity.f_31944_ != null) {
            blockEntity.m_142466_(entity.f_31944_.m_6426_());
        }
        blockEntity.m_142339_(entity.m_9236_());

        // The -0.5 x/z offset is bracketed by m_85836_ and m_85849_ so that it stays local to this
        // one dispatcher call.
        poseStack.m_85836_();
        poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
        // OverlayTexture.f_118083_ is the overlay for every block entity drawn on this path.
        blockEntityRenderDispatcher.m_112272_(blockEntity, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        return true;
    }

    /**
     * Returns InventoryMenu.f_39692_ for every entity, whatever block it carries.
     */
    @Override
    public ResourceLocation m_5478_(FallingBlockEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
