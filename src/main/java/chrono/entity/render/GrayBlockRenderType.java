/*
 * Builds render types for gray-tinted blocks and entities from textures supplied by
 * GrayTextureCache, alongside an ungrayed block variant.
 */
package chrono.entity.render;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public final class GrayBlockRenderType {
    private GrayBlockRenderType() {
    }

    public static RenderType grayBlock() {
        // Both gray block types look up the gray copy of the same block atlas on each call and
        // differ only in the RenderType factory applied.
        ResourceLocation grayAtlas = GrayTextureCache.getGrayAtlas(TextureAtlas.f_118259_);
        return RenderType.m_110473_(grayAtlas);
    }

    public static RenderType grayBlockSolid() {
        ResourceLocation grayAtlas = GrayTextureCache.getGrayAtlas(TextureAtlas.f_118259_);
        return RenderType.m_110452_(grayAtlas);
    }

    public static RenderType colorBlockSolid() {
        // Uses the same factory as grayBlockSolid on the original atlas, giving a colour
        // counterpart.
        return RenderType.m_110452_(TextureAtlas.f_118259_);
    }

    public static RenderType grayEntity(ResourceLocation texture) {
        ResourceLocation gray = GrayTextureCache.getGrayVersion(texture);
        // Uses the same null fallback as FrozenRenderTypes.frozenLivingEntity, but always the
        // factory that method uses when translucent is true.
        ResourceLocation bound = gray != null ? gray : texture;
        return RenderType.m_110473_(bound);
    }

    public static boolean isShaderReady() {
        // Both readiness checks are constant true.
        return true;
    }

    public static boolean isGrayEntityShaderReady() {
        return true;
    }
}
