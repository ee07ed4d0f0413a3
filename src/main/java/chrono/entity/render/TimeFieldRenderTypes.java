/*
 * Holds one shared render type, PULSE_GLOW, a QUADS type named chrono_pulse_glow that uses a
 * predefined vertex format, a buffer size of 256, the white texture and a fixed set of state
 * shards. Subclassing RenderType lets the inherited shard fields and the factory be named
 * unqualified; the class itself is never instantiated.
 */
package chrono.entity.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class TimeFieldRenderTypes extends RenderType {
    /**
     * Private, and it throws right after the required super call, so no instance is ever completed
     * and only the static field can be used.
     */
    private TimeFieldRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        throw new UnsupportedOperationException("TimeFieldRenderTypes is a static holder");
    }

    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    public static final RenderType PULSE_GLOW = RenderType.m_173215_(
            "chrono_pulse_glow",
            DefaultVertexFormat.f_85820_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(WHITE_TEXTURE, false, false))
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false)
    );
}
