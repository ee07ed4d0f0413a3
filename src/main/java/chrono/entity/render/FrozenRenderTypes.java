/*
 * Picks the render type for a frozen living entity, preferring a gray copy of its texture from
 * GrayTextureCache.
 */
package chrono.entity.render;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class FrozenRenderTypes {
    private FrozenRenderTypes() {
    }

    public static RenderType frozenLivingEntity(ResourceLocation texture, boolean translucent) {
        ResourceLocation grayTexture = GrayTextureCache.getGrayVersion(texture);
        // When the cache returns no gray version, the original texture is used, so the entity
        // still draws in colour.
        ResourceLocation bound = grayTexture != null ? grayTexture : texture;
        return translucent ? RenderType.m_110473_(bound) : RenderType.m_110458_(bound);
    }

    public static boolean isFrozenEntityGrayShaderReady() {
        // Always true, so callers that gate on it depend only on their other condition.
        return true;
    }
}
