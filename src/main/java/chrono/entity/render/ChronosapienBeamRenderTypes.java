/*
 * Defines two static RenderTypes for the chronosapien beam. They share the vertex format, quad
 * mode, 256-entry buffer and every state shard except the one given to the second builder call.
 * Extending RenderType lets the static initializers reach RenderType's protected factory and shard
 * constants.
 */
package chrono.entity.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class ChronosapienBeamRenderTypes extends RenderType {
    private ChronosapienBeamRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        // This throws after the superclass constructor runs, so no construction attempt can
        // complete and the class only holds the two constants.
        throw new UnsupportedOperationException("ChronosapienBeamRenderTypes is a static holder");
    }

    /**
     * In the flags after the 256 buffer size, the first false is the crumbling flag and the true
     * is sort-on-upload; the composite state is built fresh for this constant.
     */
    public static final RenderType BEAM_EMISSIVE = m_173215_("chrono_chronosapien_beam_emissive",
            DefaultVertexFormat.f_85816_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.m_110628_()
                    .m_173292_(f_173099_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false));

    /**
     * Differs from BEAM_EMISSIVE only in its name and in the shard passed to the second builder
     * call. Any other change to one of the two should be mirrored in the other to keep them in
     * step.
     */
    public static final RenderType BEAM_EMISSIVE_NORMAL_TRANSPARENCY = m_173215_("chrono_chronosapien_beam_emissive_normal",
            DefaultVertexFormat.f_85816_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.m_110628_()
                    .m_173292_(f_173099_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false));
}
