// Stand-in for Palladium's net.threetag.palladium.client.renderer.PalladiumRenderTypes: only what the mod uses.
package net.threetag.palladium.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class PalladiumRenderTypes extends RenderType {
    /**
     * Both types here share one default composite state with no shader, texture or transparency
     * set, so they differ only by name.
     */
    public static final RenderType LASER = m_173215_("palladium:laser", DefaultVertexFormat.f_85816_, VertexFormat.Mode.QUADS,
            256, false, true, CompositeState.m_110628_().m_110691_(false));
    public static final RenderType LASER_NORMAL_TRANSPARENCY = m_173215_("palladium:laser_normal_transparency", DefaultVertexFormat.f_85816_,
            VertexFormat.Mode.QUADS, 256, false, true, CompositeState.m_110628_().m_110691_(false));

    private PalladiumRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                 boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType getGlowing(ResourceLocation texture) {
        return RenderType.m_110488_(texture);
    }
}
