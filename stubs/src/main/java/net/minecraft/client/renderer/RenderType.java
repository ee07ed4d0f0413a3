// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
  private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

  private final VertexFormat format;
  private final VertexFormat.Mode mode;
  private final int bufferSize;
  private final boolean affectsCrumbling;
  private final boolean sortOnUpload;

  public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
    super(name, setupState, clearState);
    this.format = format;
    this.mode = mode;
    this.bufferSize = bufferSize;
    this.affectsCrumbling = affectsCrumbling;
    this.sortOnUpload = sortOnUpload;
  }

  public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
      boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
    return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
  }

  private static RenderType entityType(String name, ResourceLocation texture, boolean outline) {
    // Every type built here gets only a texture shard, with sortOnUpload false even for the
    // translucent names, unlike Minecraft, which also sets shader, transparency, lightmap and
    // overlay shards and sorts translucent types on upload.
    return CACHE.computeIfAbsent(name + "|" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85820_,
        VertexFormat.Mode.QUADS, 256, true, false,
        CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(outline)));
  }

  public static RenderType m_110446_(ResourceLocation texture) {
    return entityType("entity_solid", texture, true);
  }

  public static RenderType m_110452_(ResourceLocation texture) {
    return entityType("entity_cutout", texture, true);
  }

  public static RenderType m_110458_(ResourceLocation texture) {
    return entityType("entity_cutout_no_cull", texture, true);
  }

  public static RenderType m_110464_(ResourceLocation texture) {
    return entityType("entity_cutout_no_cull_z_offset", texture, true);
  }

  public static RenderType m_110467_(ResourceLocation texture) {
    return entityType("item_entity_translucent_cull", texture, true);
  }

  public static RenderType m_110470_(ResourceLocation texture) {
    return entityType("entity_translucent_cull", texture, true);
  }

  public static RenderType m_110473_(ResourceLocation texture) {
    return entityType("entity_translucent", texture, true);
  }

  public static RenderType m_234338_(ResourceLocation texture) {
    return entityType("entity_translucent_emissive", texture, true);
  }

  public static RenderType m_110476_(ResourceLocation texture) {
    return entityType("entity_smooth_cutout", texture, true);
  }

  public static RenderType m_110482_(ResourceLocation texture) {
    return entityType("entity_no_outline", texture, false);
  }

  public static RenderType m_110488_(ResourceLocation texture) {
    return entityType("eyes", texture, false);
  }

  public static RenderType m_110491_(ResourceLocation texture) {
    return CACHE.computeIfAbsent("outline|" + texture, k -> new CompositeRenderType("outline",
        DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false,
        CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(false), true));
  }

  public static RenderType m_110504_() {
    // Uses QUADS here, unlike Minecraft's lines type, which uses the LINES mode.
    return CACHE.computeIfAbsent("lines", k -> m_173215_("lines", DefaultVertexFormat.f_85815_,
        VertexFormat.Mode.QUADS, 256, false, false, CompositeState.m_110628_().m_110691_(false)));
  }

  public boolean m_5492_() {
    return false;
  }

  static final class CompositeRenderType extends RenderType {
    private final CompositeState state;
    private final boolean isOutline;

    CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
        boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
      this(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state, false);
    }

    CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
        boolean affectsCrumbling, boolean sortOnUpload, CompositeState state, boolean isOutline) {
      // No-op runnables, so this stub's types set up no render state, unlike Minecraft, where they
      // apply each shard.
      super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
      this.state = state;
      this.isOutline = isOutline;
    }

    @Override
    public boolean m_5492_() {
      return isOutline;
    }

    @Override
    public String toString() {
      return "RenderType[" + name + ":" + state + "]";
    }
  }

  public static final class CompositeState {
    final EmptyTextureStateShard textureState;
    final ShaderStateShard shaderState;
    final TransparencyStateShard transparencyState;
    final DepthTestStateShard depthTestState;
    final CullStateShard cullState;
    final LightmapStateShard lightmapState;
    final OutputStateShard outputState;
    final WriteMaskStateShard writeMaskState;
    final boolean affectsOutline;

    private CompositeState(CompositeStateBuilder b, boolean affectsOutline) {
      this.textureState = b.textureState;
      this.shaderState = b.shaderState;
      this.transparencyState = b.transparencyState;
      this.depthTestState = b.depthTestState;
      this.cullState = b.cullState;
      this.lightmapState = b.lightmapState;
      this.outputState = b.outputState;
      this.writeMaskState = b.writeMaskState;
      this.affectsOutline = affectsOutline;
    }

    public static CompositeStateBuilder m_110628_() {
      return new CompositeStateBuilder();
    }

    @Override
    public String toString() {
      return "CompositeState[" + textureState + ", " + shaderState + ", " + transparencyState + ", "
          + depthTestState + ", " + cullState + ", " + lightmapState + ", " + outputState + ", "
          + writeMaskState + ", outline=" + affectsOutline + "]";
    }

    public static class CompositeStateBuilder {
      private EmptyTextureStateShard textureState = new EmptyTextureStateShard();
      /**
       * Unset shards stay null here, unlike Minecraft's builder, which starts each with a default
       * shard.
       */
      private ShaderStateShard shaderState;
      private TransparencyStateShard transparencyState;
      private DepthTestStateShard depthTestState;
      private CullStateShard cullState;
      private LightmapStateShard lightmapState;
      private OutputStateShard outputState;
      private WriteMaskStateShard writeMaskState;

      CompositeStateBuilder() {
      }

      public CompositeStateBuilder m_173290_(EmptyTextureStateShard state) {
        this.textureState = state;
        return this;
      }

      public CompositeStateBuilder m_173292_(ShaderStateShard state) {
        this.shaderState = state;
        return this;
      }

      public CompositeStateBuilder m_110685_(TransparencyStateShard state) {
        this.transparencyState = state;
        return this;
      }

      public CompositeStateBuilder m_110663_(DepthTestStateShard state) {
        this.depthTestState = state;
        return this;
      }

      public CompositeStateBuilder m_110661_(CullStateShard state) {
        this.cullState = state;
        return this;
      }

      public CompositeStateBuilder m_110671_(LightmapStateShard state) {
        this.lightmapState = state;
        return this;
      }

      public CompositeStateBuilder m_110675_(OutputStateShard state) {
        this.outputState = state;
        return this;
      }

      public CompositeStateBuilder m_110687_(WriteMaskStateShard state) {
        this.writeMaskState = state;
        return this;
      }

      public CompositeState m_110691_(boolean affectsOutline) {
        return new CompositeState(this, affectsOutline);
      }
    }
  }
}
