/*
 * Swaps render types drawn from the block atlas for the same kind of render type on the gray atlas
 * from GrayTextureCache, caching one result per original type.
 */
package chrono.client.render;

import chrono.entity.render.GrayTextureCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public final class FrozenItemAtlas {

    private static final ConcurrentMap<RenderType, RenderType> CACHE = new ConcurrentHashMap<>();

    private FrozenItemAtlas() {}

    public static RenderType grayscaleVariantOf(RenderType original) {
        if (original == null) return null;

        ResourceLocation grayAtlas = GrayTextureCache.getGrayAtlas(TextureAtlas.f_118259_);
        // With no distinct gray atlas the original is returned and nothing is cached, so later
        // calls check again.
        if (grayAtlas == null || grayAtlas.equals(TextureAtlas.f_118259_)) {

            return original;
        }
        // computeIfAbsent stores whatever buildGrayVariant returns, including the unchanged source
        // for non-atlas types, so each type is classified once.
        return CACHE.computeIfAbsent(original, src -> buildGrayVariant(src, grayAtlas));
    }

    private static RenderType buildGrayVariant(RenderType source, ResourceLocation grayAtlas) {

        String lower = source.toString().toLowerCase();

        // Render types drawn from a texture other than the block atlas are kept as they are.
        if (!lower.contains(TextureAtlas.f_118259_.toString().toLowerCase())) {
            return source;
        }

        // Substring order matters: item_entity_translucent_cull contains entity_translucent_cull,
        // which contains entity_translucent, so longer names are tested first; an atlas type
        // matching none gets the same factory as item_entity_translucent_cull.
        if (lower.contains("item_entity_translucent_cull")) {
            return RenderType.m_110467_(grayAtlas);
        }
        if (lower.contains("entity_translucent_cull")) {
            return RenderType.m_110470_(grayAtlas);
        }
        if (lower.contains("entity_translucent")) {
            return RenderType.m_110473_(grayAtlas);
        }
        if (lower.contains("entity_cutout_no_cull_z_offset")) {
            return RenderType.m_110464_(grayAtlas);
        }
        if (lower.contains("entity_cutout_no_cull")) {
            return RenderType.m_110458_(grayAtlas);
        }
        if (lower.contains("entity_cutout")) {
            return RenderType.m_110452_(grayAtlas);
        }
        if (lower.contains("entity_solid")) {
            return RenderType.m_110446_(grayAtlas);
        }

        return RenderType.m_110467_(grayAtlas);
    }
}
