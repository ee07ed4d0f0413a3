// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the client set-up events and renderer building.
package standin.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ClientSetup {
  // What the client built, kept for the rest of the host (the game keeps these in its dispatchers).
  public static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
  public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
  public static final Map<ParticleType<?>, ParticleProvider<?>> PARTICLE_PROVIDERS = new LinkedHashMap<>();
  public static final Map<ResourceLocation, IGuiOverlay> GUI_OVERLAYS = new LinkedHashMap<>();
  public static final List<ResourceLocation> GUI_OVERLAY_ORDER = new ArrayList<>();
  public static final Map<ItemLike, ItemColor> ITEM_COLORS = new LinkedHashMap<>();

  private ClientSetup() {
  }

  public static void run(IEventBus modBus, PrintStream out) {
    Minecraft mc = Minecraft.m_91087_();

    modBus.post(new FMLClientSetupEvent());
    out.println("[client] FMLClientSetupEvent done (enqueued work run)");

    Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new LinkedHashMap<>();
    Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new LinkedHashMap<>();
    modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));

    EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(new EntityRenderDispatcher());
    for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : entityProviders.entrySet()) {
      String id = String.valueOf(entityId(e.getKey()));
      // A provider that throws is logged and skipped so the rest still build, for block entities
      // below as well, whereas the game stops with an exception that names the failing type.
      try {
        EntityRenderer<?> renderer = e.getValue().m_174009_(entityContext);
        ENTITY_RENDERERS.put(e.getKey(), renderer);
        out.println("[client] renderer " + id + " -> " + name(renderer));
      } catch (Throwable t) {
        out.println("[client] renderer " + id + " FAILED: " + t);
      }
    }
    BlockEntityRendererProvider.Context beContext = new BlockEntityRendererProvider.Context(mc.m_167982_());
    for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : blockEntityProviders.entrySet()) {
      String id = String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(e.getKey()));
      try {
        BlockEntityRenderer<?> renderer = e.getValue().m_173570_(beContext);
        BLOCK_ENTITY_RENDERERS.put(e.getKey(), renderer);
        out.println("[client] block entity renderer " + id + " -> " + name(renderer));
      } catch (Throwable t) {
        out.println("[client] block entity renderer " + id + " FAILED: " + t);
      }
    }

    Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> registrations = new LinkedHashMap<>();
    modBus.post(new RegisterParticleProvidersEvent(registrations));
    for (Map.Entry<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> e : registrations.entrySet()) {
      ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(e.getKey());
      try {
        ParticleProvider<?> provider = e.getValue().m_107419_(new Sprites(id));
        PARTICLE_PROVIDERS.put(e.getKey(), provider);
        out.println("[client] particle provider " + id + " -> " + name(provider));
      } catch (Throwable t) {
        out.println("[client] particle provider " + id + " FAILED: " + t);
      }
    }

    // Only this one vanilla id starts the order, whereas Forge's event starts from the full list
    // of vanilla overlays.
    GUI_OVERLAY_ORDER.add(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id());
    modBus.post(new RegisterGuiOverlaysEvent(GUI_OVERLAYS, GUI_OVERLAY_ORDER));
    for (Map.Entry<ResourceLocation, IGuiOverlay> e : GUI_OVERLAYS.entrySet()) {
      int at = GUI_OVERLAY_ORDER.indexOf(e.getKey());
      String below = at > 0 ? " (above " + GUI_OVERLAY_ORDER.get(at - 1) + ")" : "";
      out.println("[client] gui overlay " + e.getKey() + below + " -> " + name(e.getValue()));
    }

    modBus.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS));
    for (Map.Entry<ItemLike, ItemColor> e : ITEM_COLORS.entrySet()) {
      Item item = e.getKey().m_5456_();
      String tints;
      try {
        ItemStack stack = new ItemStack(item);
        tints = String.format("tint0=%06X tint1=%06X", e.getValue().m_92671_(stack, 0), e.getValue().m_92671_(stack, 1));
      } catch (Throwable t) {
        tints = "FAILED: " + t;
      }
      out.println("[client] item colour " + ForgeRegistries.ITEMS.getKey(item) + " -> " + name(e.getValue()) + " " + tints);
    }

    for (Map.Entry<Item, Map<ResourceLocation, ItemPropertyFunction>> e : ItemProperties.standinRegistered().entrySet()) {
      for (Map.Entry<ResourceLocation, ItemPropertyFunction> p : e.getValue().entrySet()) {
        String value;
        try {
          // The function is called with no level and no entity and a seed of 0, so a function that
          // reads the holder sees null here even where the game would pass one.
          value = String.valueOf(p.getValue().m_141951_(new ItemStack(e.getKey()), null, null, 0));
        } catch (Throwable t) {
          value = "FAILED: " + t;
        }
        out.println("[client] item property " + ForgeRegistries.ITEMS.getKey(e.getKey()) + " " + p.getKey()
            + " = " + value);
      }
    }
    out.println("[client] built " + ENTITY_RENDERERS.size() + " entity renderers, " + BLOCK_ENTITY_RENDERERS.size()
        + " block entity renderers, " + PARTICLE_PROVIDERS.size() + " particle providers, " + GUI_OVERLAYS.size()
        + " gui overlays, " + ITEM_COLORS.size() + " item colours");
  }

  // The registry name of an entity type (vanilla types the mod does not register fall back to their own key).
  static ResourceLocation entityId(EntityType<?> type) {
    ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
    return id != null ? id : EntityType.m_20613_(type);
  }

  // A class name without the synthetic lambda suffix (a lambda prints as the class that wrote it).
  static String name(Object o) {
    if (o == null) return "null";
    String n = o.getClass().getName();
    int lambda = n.indexOf("$$Lambda");
    if (lambda >= 0) return n.substring(n.lastIndexOf('.', lambda) + 1, lambda) + " (lambda)";
    return n.substring(n.lastIndexOf('.') + 1);
  }

  // The sprite set a particle provider receives: one plain sprite named after the particle type.
  private static final class Sprites implements SpriteSet {
    private final TextureAtlasSprite sprite;

    Sprites(ResourceLocation id) {
      this.sprite = new TextureAtlasSprite(id, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    /**
     * Age and lifetime are ignored, so an animated particle stays on one frame, whereas the game's
     * sprite sets pick a frame by age over lifetime and a random one in the method below.
     */
    @Override
    public TextureAtlasSprite m_5819_(int age, int lifetime) {
      return sprite;
    }

    @Override
    public TextureAtlasSprite m_213979_(RandomSource random) {
      return sprite;
    }
  }
}
