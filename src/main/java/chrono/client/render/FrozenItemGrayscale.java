/*
 * Wraps a MultiBufferSource so each buffer request asks the delegate for FrozenItemAtlas's
 * grayscale variant of the requested render type instead.
 */
package chrono.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class FrozenItemGrayscale {

    private FrozenItemGrayscale() {}

    public static MultiBufferSource wrap(MultiBufferSource delegate) {
        return new GrayscaleAtlasBufferSource(delegate);
    }

    private static final class GrayscaleAtlasBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;

        GrayscaleAtlasBufferSource(MultiBufferSource delegate) {
            this.delegate = delegate;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            RenderType swapped = FrozenItemAtlas.grayscaleVariantOf(renderType);
            // grayscaleVariantOf returns null only for a null request, so the fallback just
            // forwards the original request.
            return delegate.m_6299_(swapped != null ? swapped : renderType);
        }
    }
}
