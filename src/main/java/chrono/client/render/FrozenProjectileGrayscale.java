/*
 * Wraps a MultiBufferSource so each requested render type is swapped for a same-kind type bound to
 * the gray version of its own texture from GrayTextureCache. The texture is read from the
 * composite render state through mixin accessors. Each successful swap is cached per original
 * render type, and types that cannot be swapped pass through unchanged.
 */
package chrono.client.render;

import chrono.entity.render.GrayTextureCache;
import chrono.mixin.client.access.CompositeRenderTypeAccessor;
import chrono.mixin.client.access.CompositeStateAccessor;
import chrono.mixin.client.access.EmptyTextureStateShardInvoker;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class FrozenProjectileGrayscale {

    private static final ConcurrentMap<RenderType, RenderType> CACHE = new ConcurrentHashMap<>();

    private FrozenProjectileGrayscale() {}

    public static MultiBufferSource wrap(MultiBufferSource delegate) {
        return new GrayscaleProjectileBufferSource(delegate);
    }

    private static final class GrayscaleProjectileBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;

        GrayscaleProjectileBufferSource(MultiBufferSource delegate) {
            this.delegate = delegate;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            RenderType swapped = FrozenProjectileGrayscale.grayscaleVariantOf(renderType);
            return delegate.m_6299_(swapped != null ? swapped : renderType);
        }
    }

    private static RenderType grayscaleVariantOf(RenderType original) {
        // Null input and types for which m_5492_() is true are returned as they are, without
        // building or caching.
        if (original == null || original.m_5492_()) return original;
        RenderType cached = CACHE.get(original);
        if (cached != null) return cached;
        RenderType built = buildGrayVariant(original);
        // An unchanged result is not cached, so the texture lookup and GrayTextureCache query run
        // again on each later request for that type.
        if (built == original) return built;
        // putIfAbsent makes racing builders agree: whichever variant was stored first is returned
        // to every caller.
        RenderType previous = CACHE.putIfAbsent(original, built);
        return previous != null ? previous : built;
    }

    private static RenderType buildGrayVariant(RenderType source) {
        ResourceLocation texture = extractTexture(source).orElse(null);
        if (texture == null) return source;

        ResourceLocation grayTexture = GrayTextureCache.getGrayVersion(texture);
        if (grayTexture == null || grayTexture.equals(texture)) {
            return source;
        }

        String lower = source.toString().toLowerCase(Locale.ROOT);
        // Matching is by substring, so longer names go first. entity_translucent_emissive and
        // entity_translucent_cull both contain entity_translucent, and
        // entity_cutout_no_cull_z_offset contains entity_cutout_no_cull, which contains
        // entity_cutout. A name matching none of them returns the source.
        if (lower.contains("item_entity_translucent_cull")) return RenderType.m_110467_(grayTexture);
        if (lower.contains("entity_translucent_emissive")) return RenderType.m_234338_(grayTexture);
        if (lower.contains("entity_translucent_cull")) return RenderType.m_110470_(grayTexture);
        if (lower.contains("entity_translucent")) return RenderType.m_110473_(grayTexture);
        if (lower.contains("entity_cutout_no_cull_z_offset")) return RenderType.m_110464_(grayTexture);
        if (lower.contains("entity_cutout_no_cull")) return RenderType.m_110458_(grayTexture);
        if (lower.contains("entity_cutout")) return RenderType.m_110452_(grayTexture);
        if (lower.contains("entity_smooth_cutout")) return RenderType.m_110476_(grayTexture);
        if (lower.contains("entity_no_outline")) return RenderType.m_110482_(grayTexture);
        if (lower.contains("entity_solid")) return RenderType.m_110446_(grayTexture);
        if (lower.contains("eyes")) return RenderType.m_110488_(grayTexture);
        return source;
    }

    /**
     * Only types implementing CompositeRenderTypeAccessor are read; the cast through Object lets
     * the state be cast to the mixin interface its declared type does not name. Any
     * RuntimeException yields empty.
     */
    private static Optional<ResourceLocation> extractTexture(RenderType renderType) {
        try {
            if (renderType instanceof CompositeRenderTypeAccessor renderTypeAccessor) {
                RenderStateShard.EmptyTextureStateShard textureState = ((CompositeStateAccessor) (Object) renderTypeAccessor.chrono$getState()).chrono$getTextureState();
                return ((EmptyTextureStateShardInvoker) textureState).chrono$invokeCutoutTexture();
            }
        } catch (RuntimeException ignored) {

        }
        return Optional.empty();
    }
}
