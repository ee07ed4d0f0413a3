// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: only what the mod uses.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
  protected final String name;
  protected final Runnable setupState;
  private final Runnable clearState;

  /**
   * Every shard here sets and clears no render state, unlike Minecraft's, whose setup and clear
   * steps change blending, culling, depth, masks and targets.
   */
  protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> {}, () -> {});
  protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
  /**
   * These shader suppliers return null here; Minecraft's supply loaded shaders.
   */
  protected static final ShaderStateShard f_173099_ = new ShaderStateShard(() -> null);
  protected static final ShaderStateShard f_173103_ = new ShaderStateShard(() -> null);
  protected static final CullStateShard f_110110_ = new CullStateShard(false);
  protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
  protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
  protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
  protected static final OutputStateShard f_110125_ = new OutputStateShard("translucent_target", () -> {}, () -> {});

  public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
    this.name = name;
    this.setupState = setupState;
    this.clearState = clearState;
  }

  @Override
  public String toString() {
    return name;
  }

  public static class TransparencyStateShard extends RenderStateShard {
    public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
      super(name, setupState, clearState);
    }
  }

  public static class ShaderStateShard extends RenderStateShard {
    private final Optional<Supplier<ShaderInstance>> shader;

    public ShaderStateShard(Supplier<ShaderInstance> shader) {
      super("shader", () -> {}, () -> {});
      this.shader = Optional.of(shader);
    }
  }

  public static class BooleanStateShard extends RenderStateShard {
    protected final boolean enabled;

    public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
      super(name, setupState, clearState);
      this.enabled = enabled;
    }

    @Override
    public String toString() {
      return name + "[" + enabled + "]";
    }
  }

  public static class CullStateShard extends BooleanStateShard {
    public CullStateShard(boolean cull) {
      super("cull", () -> {}, () -> {}, cull);
    }
  }

  public static class LightmapStateShard extends BooleanStateShard {
    public LightmapStateShard(boolean lightmap) {
      super("lightmap", () -> {}, () -> {}, lightmap);
    }
  }

  public static class DepthTestStateShard extends RenderStateShard {
    private final String functionName;

    /**
     * depthFunc is ignored here, while Minecraft's shard applies it as the depth function.
     */
    public DepthTestStateShard(String functionName, int depthFunc) {
      super("depth_test", () -> {}, () -> {});
      this.functionName = functionName;
    }

    @Override
    public String toString() {
      return name + "[" + functionName + "]";
    }
  }

  public static class WriteMaskStateShard extends RenderStateShard {
    private final boolean writeColor;
    private final boolean writeDepth;

    public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
      super("write_mask_state", () -> {}, () -> {});
      this.writeColor = writeColor;
      this.writeDepth = writeDepth;
    }

    @Override
    public String toString() {
      return name + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
    }
  }

  public static class OutputStateShard extends RenderStateShard {
    public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
      super(name, setupState, clearState);
    }
  }

  public static class EmptyTextureStateShard extends RenderStateShard {
    public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
      super("texture", setupState, clearState);
    }

    EmptyTextureStateShard() {
      super("texture", () -> {}, () -> {});
    }
  }

  public static class TextureStateShard extends EmptyTextureStateShard {
    private final Optional<ResourceLocation> texture;
    private final boolean blur;
    private final boolean mipmap;

    public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
      // Binds no texture on setup, unlike Minecraft's TextureStateShard.
      super(() -> {}, () -> {});
      this.texture = Optional.ofNullable(texture);
      this.blur = blur;
      this.mipmap = mipmap;
    }

    @Override
    public String toString() {
      return name + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
    }
  }
}
