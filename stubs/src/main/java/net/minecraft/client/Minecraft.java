// Stand-in for Minecraft's net.minecraft.client.Minecraft: only what the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
  private static final Minecraft instance = new Minecraft();

  public ClientLevel f_91073_;
  public LocalPlayer f_91074_;
  public final Options f_91066_ = new Options();
  public final GameRenderer f_91063_;
  public final LevelRenderer f_91060_ = new LevelRenderer();
  public final ParticleEngine f_91061_ = new ParticleEngine(null);
  public final Gui f_91065_ = new Gui();
  public final Font f_91062_ = new Font();
  public Screen f_91080_;
  private Entity cameraEntity;
  private boolean pause;
  private final Timer timer = new Timer(20.0F, 0L);
  private final Window window = new Window(854, 480);
  private final RenderTarget mainRenderTarget = new RenderTarget() {
  };
  private final SoundManager soundManager = new SoundManager();
  private final MusicManager musicManager = new MusicManager(soundManager);
  private final TextureManager textureManager = new TextureManager();
  private final RenderBuffers renderBuffers = new RenderBuffers();
  private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
  private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
  private final ItemRenderer itemRenderer = new ItemRenderer();
  private ResourceManager resourceManager;

  private Minecraft() {
    this.f_91063_ = new GameRenderer(this);
  }

  public static Minecraft m_91087_() {
    return instance;
  }

  public float m_91296_() {
    // This is always 0, as the timer never advances, while Minecraft returns the frame's partial
    // tick.
    return this.timer.f_92518_;
  }

  public boolean m_91104_() {
    return this.pause;
  }

  public Entity m_91288_() {
    // This falls back to the local player when unset, while Minecraft returns the field itself,
    // even when it is null.
    return this.cameraEntity != null ? this.cameraEntity : this.f_91074_;
  }

  public boolean m_91314_(Entity entity) {
    // Only the entity's own glow counts, while Minecraft also outlines players for spectators
    // holding the outline key.
    return entity.m_146886_();
  }

  public void m_91152_(Screen screen) {
    this.f_91080_ = screen;
    if (screen != null) {
      screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }
  }

  public Window m_91268_() {
    return window;
  }

  public RenderTarget m_91385_() {
    return mainRenderTarget;
  }

  public SoundManager m_91106_() {
    return soundManager;
  }

  public MusicManager m_91397_() {
    return musicManager;
  }

  public TextureManager m_91097_() {
    return textureManager;
  }

  public ResourceManager m_91098_() {
    // This is always null, as nothing sets it.
    return resourceManager;
  }

  public RenderBuffers m_91269_() {
    return renderBuffers;
  }

  public BlockRenderDispatcher m_91289_() {
    return blockRenderer;
  }

  public BlockEntityRenderDispatcher m_167982_() {
    return blockEntityRenderDispatcher;
  }

  public ItemRenderer m_91291_() {
    return itemRenderer;
  }
}
