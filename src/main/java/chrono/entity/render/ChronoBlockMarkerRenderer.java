/*
 * Registers a renderer for ChronoBlockMarkerEntity that puts nothing on screen. Its frustum check
 * answers false for every camera position, and its draw method is empty, so the marker has no
 * visible geometry.
 */
package chrono.entity.render;

import chrono.entity.ChronoBlockMarkerEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class ChronoBlockMarkerRenderer extends EntityRenderer<ChronoBlockMarkerEntity> {
    public ChronoBlockMarkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull ChronoBlockMarkerEntity entity) {
        // The texture is only named to satisfy the renderer contract; nothing in this class binds
        // or draws it.
        return new ResourceLocation("minecraft", "textures/misc/white.png");
    }

    @Override
    public boolean m_5523_(@NotNull ChronoBlockMarkerEntity entity, @NotNull Frustum frustum, double camX, double camY, double camZ) {
		return false;
	}

	/**
	 * Left empty, so no vertices are written to any buffer, which matches the false visibility
	 * answer above.
	 */
	@Override
	public void m_7392_(@NotNull ChronoBlockMarkerEntity entityIn, float entityYaw, float partialTicks, @NotNull PoseStack poseStackIn, @NotNull MultiBufferSource bufferIn, int packedLightIn) {
	}
}
