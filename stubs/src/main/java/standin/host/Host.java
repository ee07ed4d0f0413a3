// Part of the stand-in host: a stand-in for the game (Minecraft client and integrated server with Forge) that loads a
// Forge mod. It finds the mod on the classpath, drives it through the Forge start-up events, runs one flat world with one
// operator player, and reads console lines. It knows no mod by name and returns no canned results.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * Drives a mod's start-up, one flat world and console actions with the client and the integrated
 * server on the calling thread, whereas the game runs the integrated server on a thread of its
 * own. Each tick runs the whole server tick, copies the player and entities to the client, then
 * runs the client tick.
 */
public final class Host {
  // Mods the stand-in jar itself serves (their APIs are stand-ins in this jar).
  private static final String[] STANDIN_MODS = {"minecraft", "forge", "geckolib", "palladium"};
  private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
  private static final BlockPos SPAWN = new BlockPos(0, 64, 0);

  private final PrintStream out;
  private ModScan.Found mod;
  private IEventBus modBus;
  private MinecraftServer server;
  private ServerLevel level;
  private ServerPlayer player;
  private ClientLevel clientLevel;
  private LocalPlayer localPlayer;
  private EntityMirror mirror;
  private Block stone;
  private DataRegistries dataRegistries;
  private boolean stopped;

  private Host(PrintStream out) {
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    PrintStream out = System.out;
    if (args.length >= 2 && args[0].equals("--data")) {
      Host h = new Host(out);
      h.bootLoader();
      DataRun.run(h.modBus, Path.of(args[1]), out);
      out.flush();
      System.exit(0);
    }
    Host h = boot(out);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      h.run(line);
    }
    h.stop();
    out.flush();
    System.exit(0);
  }

  /** Steps 1-5: find and construct the mod, fire the loading events, start the integrated server. */
  public static Host boot(PrintStream out) {
    Host h = new Host(out);
    h.bootLoader();
    ClientSetup.run(h.modBus, out);
    h.buildCreativeTabs();
    MixinStep.run(out);
    h.startServer();
    return h;
  }

  public IEventBus modBus() { return modBus; }

  public MinecraftServer server() { return server; }

  public ServerLevel level() { return level; }

  public ServerPlayer player() { return player; }

  public PrintStream out() { return out; }

  // ---------------------------------------------------------------- steps 1-3

  private void bootLoader() {
    mod = ModScan.find(out);
    for (String id : STANDIN_MODS) {
      Path jar = ModScan.locationOf(Host.class);
      LoadingModList.get().addModFile(id, () -> jar);
    }
    Path modRoot = mod.root();
    LoadingModList.get().addModFile(mod.modId(), () -> modRoot);
    ModLoadingContext.get().setActiveNamespace(mod.modId());
    modBus = FMLJavaModLoadingContext.get().getModEventBus();

    try {
      mod.modClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      throw new IllegalStateException("Cannot construct the @Mod class " + mod.modClass().getName(), cause);
    }
    out.println("[boot] constructed @Mod(\"" + mod.modId() + "\") " + mod.modClass().getName());
    int modSubs = 0;
    int forgeSubs = 0;
    for (Class<?> c : mod.subscribers()) {
      net.minecraftforge.fml.common.Mod.EventBusSubscriber ann = c.getAnnotation(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);
      if (!ann.modid().isEmpty() && !ann.modid().equals(mod.modId())) continue;
      if (!java.util.Arrays.asList(ann.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) continue;
      ann.bus().bus().get().register(c);
      if (ann.bus() == net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.MOD) modSubs++;
      else forgeSubs++;
    }
    out.println("[boot] @EventBusSubscriber classes registered for Dist.CLIENT: " + modSubs + " on the mod bus, "
        + forgeSubs + " on the Forge bus");

    fireRegisterEvents();

    Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
    modBus.post(new EntityAttributeCreationEvent(attributes));
    for (Map.Entry<EntityType<? extends LivingEntity>, AttributeSupplier> e : attributes.entrySet()) {
      DefaultAttributes.put(e.getKey(), e.getValue());
    }
    out.println("[boot] EntityAttributeCreationEvent: attributes for " + attributes.size() + " entity types");

    modBus.post(new FMLCommonSetupEvent());
    out.println("[boot] FMLCommonSetupEvent done (enqueued work run)");
    for (net.minecraftforge.network.simple.SimpleChannel ch : net.minecraftforge.network.NetworkRegistry.standinChannels()) {
      List<String> msgs = ch.standinMessages();
      out.println("[boot] network channel " + ch.getName() + ": " + msgs.size() + " messages (" + String.join(", ", msgs) + ")");
    }

    for (PackType type : PackType.values()) {
      List<String> packs = new ArrayList<>();
      modBus.post(new AddPackFindersEvent(type, source -> source.m_7686_(pack -> packs.add(pack.m_10446_()))));
      out.println("[boot] AddPackFindersEvent " + type + ": " + (packs.isEmpty() ? "no packs" : String.join(", ", packs)));
    }
  }

  private void fireRegisterEvents() {
    // Vanilla entries the world needs exist before the mods register theirs.
    stone = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));
    ForgeRegistries.BLOCKS.register(new ResourceLocation("air"), Blocks.f_50016_);
    ForgeRegistries.BLOCKS.register(new ResourceLocation("stone"), stone);
    VanillaBlocks.register();
    VanillaMobs.register();
    net.threetag.palladium.entity.CustomProjectile.register(); // Palladium (listed as loaded) registers its projectile type.
    // The vanilla items the stand-in holds, under their vanilla ids (so /give can hand them out).
    Object[][] vanillaItems = {{"stick", Items.f_42398_}, {"gold_ingot", Items.f_42417_}, {"bucket", Items.f_42446_},
        {"water_bucket", Items.f_42447_}, {"lava_bucket", Items.f_42448_}, {"milk_bucket", Items.f_42455_},
        {"powder_snow_bucket", Items.f_151055_}, {"emerald", Items.f_42616_}, {"nether_star", Items.f_42686_},
        {"enchanted_book", Items.f_42690_}, {"trident", Items.f_42713_}};
    for (Object[] v : vanillaItems) {
      ResourceLocation id = new ResourceLocation((String) v[0]);
      if (ForgeRegistries.ITEMS.getValue(id) == null) ForgeRegistries.ITEMS.register(id, (Item) v[1]);
    }
    // One vanilla armour piece, so a player can wear an enchanted chestplate.
    if (ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_chestplate")) == null) {
      ForgeRegistries.ITEMS.register(new ResourceLocation("iron_chestplate"),
          new net.minecraft.world.item.ArmorItem(EquipmentSlot.CHEST, new Item.Properties().m_41487_(1)) {});
    }

    List<ForgeRegistry<?>> order = new ArrayList<>(RegistryManager.ACTIVE.getRegistries());
    order.sort((a, b) -> Integer.compare(rank(a), rank(b)));
    for (ForgeRegistry<?> reg : order) {
      int before = reg.getKeys().size();
      modBus.post(new RegisterEvent(reg.getRegistryKey(), reg));
      int modCount = 0;
      for (ResourceLocation id : reg.getKeys()) if (id.m_135827_().equals(mod.modId())) modCount++;
      if (reg.getKeys().size() > before || modCount > 0) {
        out.println("[boot] registered " + reg.getRegistryName() + ": " + modCount + " " + mod.modId() + " entries (" + reg.getKeys().size() + " total)");
      }
    }
  }

  private static int rank(ForgeRegistry<?> reg) {
    String name = reg.getRegistryName().toString();
    if (name.equals("minecraft:block")) return 0;
    if (name.equals("minecraft:item")) return 1;
    return 2;
  }

  private void buildCreativeTabs() {
    ForgeRegistry<CreativeModeTab> tabs = RegistryManager.ACTIVE.getRegistry(ResourceKey.<CreativeModeTab>m_135788_(new ResourceLocation("creative_mode_tab")));
    for (ResourceLocation id : tabs.getKeys()) {
      CreativeModeTab tab = tabs.getValue(id);
      List<ItemStack> entries = new ArrayList<>();
      modBus.post(new BuildCreativeModeTabContentsEvent(tab, entries));
      out.println("[boot] creative tab " + id + ": " + entries.size() + " entries");
    }
  }

  // ---------------------------------------------------------------- step 5

  private void startServer() {
    server = new MinecraftServer();
    net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(server);
    level = new ServerLevel(server, OVERWORLD);
    level.setFlatFloor(stone.m_49966_(), SPAWN.m_123342_());
    server.addLevel(level);
    dataRegistries = DataRegistries.load(mod.root(), out);
    dataRegistries.bind(level);
    out.println("[server] level " + OVERWORLD.m_135782_() + " (flat: stone below y=" + SPAWN.m_123342_() + ")");

    MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    // In the game the command dispatcher, and with it RegisterCommandsEvent, is built with the
    // server's data before ServerStartingEvent fires; here both come after it.
    VanillaCommands.register(server.m_129892_().m_82094_());
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    out.println("[server] commands: " + server.m_129892_().m_82094_().getRoot().getChildren().size() + " root commands");

    player = new ServerPlayer(server, level);
    player.setProfileName("Player");
    connect();
    player.m_7678_(SPAWN.m_123341_(), SPAWN.m_123342_(), SPAWN.m_123343_(), 0.0F, 0.0F);
    server.m_6846_().setOpLevel(player.m_20148_(), 4);
    server.m_6846_().m_11314_().add(player);
    level.m_7967_(player);

    Minecraft mc = Minecraft.m_91087_();
    clientLevel = new ClientLevel(OVERWORLD);
    clientLevel.setFlatFloor(stone.m_49966_(), SPAWN.m_123342_());
    dataRegistries.bind(clientLevel);
    // Scores reach the client by packets in the game; here the client reads the integrated server's scoreboard.
    clientLevel.setScoreboard(server.m_129896_());
    localPlayer = new LocalPlayer(mc, clientLevel);
    localPlayer.setProfileName("Player");
    localPlayer.m_20084_(player.m_20148_());
    localPlayer.m_20234_(player.m_19879_());
    localPlayer.m_7678_(SPAWN.m_123341_(), SPAWN.m_123342_(), SPAWN.m_123343_(), 0.0F, 0.0F);
    clientLevel.m_7967_(localPlayer);
    mc.f_91073_ = clientLevel;
    mc.f_91074_ = localPlayer;
    mirror = new EntityMirror(level, clientLevel);
    mc.f_91065_.setMessageListener((message, overlay) ->
        out.println((overlay ? "[client actionbar] " : "[client chat] ") + message.getString()));
    level.setBlockListener((pos, state) -> clientLevel.m_7731_(pos, state, 0));
    level.setBlockUpdateListener(this::sendBlockEntityUpdate);

    Network.install(this);
    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    out.println("[server] Player joined at " + SPAWN.m_123341_() + " " + SPAWN.m_123342_() + " " + SPAWN.m_123343_()
        + " (operator, permission level 4)");
  }

  // The player's connection: chat lines reach the console; a disconnect is printed.
  private void connect() {
    player.f_8906_ = new ServerGamePacketListenerImpl(server, player) {
      @Override
      public void sendChat(Component message, boolean overlay) {
        out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
      }

      @Override
      public void m_9942_(Component reason) {
        if (server.m_6846_().m_11314_().contains(player)) out.println("[server] Player disconnected: " + reason.getString());
        super.m_9942_(reason);
      }
    };
  }

  // In single player a kicked player reopens the world: after the console line the player logs in again.
  private void rejoinIfDisconnected() {
    if (stopped || server.m_6846_().m_11314_().contains(player)) return;
    // The game builds a new ServerPlayer on each login; here the same entity, still in the level,
    // gets a new connection and is put back on the player list.
    connect();
    server.m_6846_().m_11314_().add(player);
    out.println("[server] Player rejoined at " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_());
    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
  }

  // A block entity's update packet (if it gives one) reaches the client copy, whose default handling loads the tag.
  private void sendBlockEntityUpdate(BlockPos pos) {
    BlockEntity be = level.m_7702_(pos);
    if (be == null) return;
    if (be.m_58483_() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
      BlockEntity clientBe = clientLevel.m_7702_(pos);
      // In Forge's game the packet goes to the client block entity's onDataPacket, which a block
      // entity may override. Here load is called with the packet's tag directly, so such an
      // override never runs.
      if (clientBe != null && packet.m_131708_() != null) clientBe.m_142466_(packet.m_131708_());
    }
  }

  // ---------------------------------------------------------------- step 6

  /** One console line. */
  public void run(String line) {
    String l = line.strip();
    if (l.isEmpty() || l.startsWith("#")) return;
    out.println("> " + l);
    try {
      dispatch(l);
      respawnIfDead();
      rejoinIfDisconnected();
      // The player's and entities' changes the line made reach the client as the server's packets would.
      syncClientPlayer();
      mirror.sync();
    } catch (RuntimeException | LinkageError e) {
      out.println("[error] " + e);
      StackTraceElement[] st = e.getStackTrace();
      for (int i = 0; i < Math.min(8, st.length); i++) out.println("[error]   at " + st[i]);
    }
    out.flush();
  }

  private void dispatch(String l) {
    if (l.startsWith("/")) {
      CommandSourceStack source = player.m_20203_();
      server.m_129892_().m_230957_(source, l);
      return;
    }
    String[] a = l.split("\\s+");
    switch (a[0]) {
      case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
      case "use" -> use();
      case "useon" -> useOn(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
      case "sneak" -> sneak(a.length > 1 && a[1].equals("on"));
      case "attack" -> attack(Integer.parseInt(a[1]));
      case "interact" -> interact(Integer.parseInt(a[1]));
      case "wear" -> wear(a[1], a.length > 2 ? a[2] : "air");
      case "hurt" -> hurt(Float.parseFloat(a[1]), a.length > 2 ? a[2] : "generic");
      case "entities" -> entities(a.length > 1 && a[1].equals("client") ? clientLevel.m_104735_() : level.m_8583_());
      case "trade" -> Trading.run(level, player, a.length > 1 ? a[1] : "", out);
      case "inventory" -> inventory();
      case "drop" -> drop(a.length > 1 && a[1].equals("all"));
      case "break" -> breakBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
      case "block" -> block(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
      default -> {
        if (!ClientConsole.handle(l, out)) out.println("unknown console line: " + l);
      }
    }
  }

  /** N game ticks of the server, then of the client. */
  public void tick(int n) {
    for (int i = 0; i < n; i++) {
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
      server.m_5705_(() -> true);
      for (ServerLevel lvl : server.m_129785_()) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, lvl));
        lvl.tickLevel();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, lvl));
      }
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
      respawnIfDead();
      syncClientPlayer();
      mirror.sync();

      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
      MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, clientLevel));
      clientLevel.tickLevel();
      MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, clientLevel));
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
    out.println("ticked " + n + " (server tick " + server.m_129921_() + ")");
  }

  // The client copy of the player follows the server one, as position and health updates would carry.
  private void syncClientPlayer() {
    localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    localPlayer.m_20124_(player.m_20089_());
    localPlayer.m_21153_(player.m_21223_());
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      ItemStack s = player.m_6844_(slot);
      if (!ItemStack.m_150942_(s, localPlayer.m_6844_(slot))) localPlayer.m_8061_(slot, s.m_41777_());
    }
  }

  private void respawnIfDead() {
    if (!player.m_21224_()) return;
    out.println("[server] Player died; respawning at " + SPAWN.m_123341_() + " " + SPAWN.m_123342_() + " " + SPAWN.m_123343_());
    // The game respawns by making a new ServerPlayer and firing PlayerEvent.Clone and
    // PlayerRespawnEvent; here the same entity is revived in place and neither event fires.
    player.revive();
    player.m_21153_(player.m_21233_());
    player.f_20919_ = 0;
    player.m_7678_(SPAWN.m_123341_(), SPAWN.m_123342_(), SPAWN.m_123343_(), 0.0F, 0.0F);
    if (!level.m_6907_().contains(player)) level.m_7967_(player);
  }

  // ---- player actions

  // Right-click: the main hand first; as in the game, the off hand is tried when neither side's main-hand use took the action.
  private void use() {
    InteractionHand hand = InteractionHand.MAIN_HAND;
    syncClientPlayer();
    InteractionResult[] took = new InteractionResult[2];
    String client = useItem(clientLevel, localPlayer, hand, took, 0);
    String srv = useItem(level, player, hand, took, 1);
    out.println("use " + describe(player.m_21120_(hand)) + ": client " + client + ", server " + srv);
    syncClientPlayer();
    boolean mainTook = (took[0] != null && took[0].m_19077_()) || (took[1] != null && took[1].m_19077_());
    if (!mainTook && !player.m_21206_().m_41619_()) {
      hand = InteractionHand.OFF_HAND;
      client = useItem(clientLevel, localPlayer, hand, took, 0);
      srv = useItem(level, player, hand, took, 1);
      out.println("use offhand " + describe(player.m_21120_(hand)) + ": client " + client + ", server " + srv);
      syncClientPlayer();
    }
  }

  private String useItem(Level lvl, Player p, InteractionHand hand, InteractionResult[] took, int side) {
    took[side] = null;
    PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, hand);
    if (MinecraftForge.EVENT_BUS.post(event)) {
      took[side] = event.getCancellationResult();
      return "canceled (" + event.getCancellationResult() + ")";
    }
    ItemStack stack = p.m_21120_(hand);
    if (stack.m_41619_()) return "PASS (empty hand)";
    // The game's useItem skips an item on cooldown and a spectator's use; neither check is made
    // here, so the item's use always runs once the event passes and the hand holds a stack.
    InteractionResultHolder<ItemStack> res = stack.m_41720_().m_7203_(lvl, p, hand);
    if (res.m_19095_() != stack || !res.m_19095_().m_41619_()) p.m_21008_(hand, res.m_19095_());
    took[side] = res.m_19089_();
    return String.valueOf(res.m_19089_());
  }

  // The player's non-empty slots: hotbar/main (index), armour, off hand; each with its count, id, item tag and hover text.
  private void inventory() {
    net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
    int n = 0;
    for (int i = 0; i < inv.f_35974_.size(); i++) {
      if (!inv.f_35974_.get(i).m_41619_()) { out.println("slot " + i + (i == inv.f_35977_ ? " (selected)" : "") + ": " + describeWithTag(inv.f_35974_.get(i))); n++; }
    }
    for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND}) {
      ItemStack s = player.m_6844_(slot);
      if (!s.m_41619_()) { out.println(slot.m_20751_() + ": " + describeWithTag(s)); n++; }
    }
    out.println(n + " stacks");
  }

  // The stack and its item tag, then its hover text as the client shows it: each line the item appends, on a line of its own.
  private String describeWithTag(ItemStack stack) {
    List<Component> hover = new ArrayList<>();
    // Only Item.appendHoverText runs. The game's full tooltip from ItemStack.getTooltipLines also
    // lists the name, enchantments and attribute modifiers and fires Forge's ItemTooltipEvent, and
    // none of that appears here.
    stack.m_41720_().m_7373_(stack, clientLevel, hover, new net.minecraft.world.item.TooltipFlag() {});
    StringBuilder sb = new StringBuilder(describe(stack) + (stack.m_41783_() != null ? " " + stack.m_41783_() : ""));
    for (Component line : hover) sb.append("\n  hover: ").append(line.getString());
    return sb.toString();
  }

  // Q: the held stack (or one of it) is thrown as an item entity, through Forge's toss event (canceled: nothing is dropped).
  private void drop(boolean all) {
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      out.println("drop: nothing held");
      return;
    }
    ItemStack thrown = all ? held.m_41620_(held.m_41613_()) : held.m_41620_(1);
    net.minecraft.world.entity.item.ItemEntity e = net.minecraftforge.common.ForgeHooks.onPlayerTossEvent(player, thrown, true);
    syncClientPlayer();
    out.println("drop " + describe(thrown) + (e != null ? " as " + describe(e) + String.format(" at %.2f %.2f %.2f", e.m_20185_(), e.m_20186_(), e.m_20189_()) : ""));
  }

  private void useOn(BlockPos pos) {
    InteractionHand hand = InteractionHand.MAIN_HAND;
    syncClientPlayer();
    String client = useItemOn(clientLevel, localPlayer, hand, pos);
    String srv = useItemOn(level, player, hand, pos);
    out.println("useon " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " (" + blockName(level.m_8055_(pos))
        + ") with " + describe(player.m_21120_(hand)) + ": client " + client + ", server " + srv);
    syncClientPlayer();
  }

  private String useItemOn(Level lvl, Player p, InteractionHand hand, BlockPos pos) {
    // The hit is always the centre of the block's top face, whatever the player looks at, where
    // the game uses the player's aim.
    BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
    // The event carries no position or face here, and its useBlock and useItem results are never
    // read, unlike Forge's, where a DENY skips the block step or the item step.
    PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand);
    if (MinecraftForge.EVENT_BUS.post(event)) return "canceled (" + event.getCancellationResult() + ")";
    ItemStack stack = p.m_21120_(hand);
    boolean bypass = p.m_6047_() && (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_());
    // Forge's game calls the stack's onItemUseFirst before the block is used; that step is absent,
    // so only the block's use and then the item's useOn run.
    if (!bypass) {
      BlockState state = lvl.m_8055_(pos);
      InteractionResult r = state.m_60734_().m_6227_(state, lvl, pos, p, hand, hit);
      if (r.m_19077_()) return r + " (block)";
    }
    if (stack.m_41619_()) return "PASS";
    UseOnContext ctx = new UseOnContext(lvl, p, hand, stack, hit) {
    };
    return stack.m_41720_().m_6225_(ctx) + " (item)";
  }

  private void sneak(boolean on) {
    player.m_20124_(on ? Pose.CROUCHING : Pose.STANDING);
    syncClientPlayer();
    out.println("sneak " + (on ? "on" : "off"));
  }

  private void attack(int id) {
    Entity target = level.m_6815_(id);
    if (target == null) {
      out.println("no entity with id " + id);
      return;
    }
    // The game's Player.attack fires AttackEntityEvent, scales damage by attack strength, adds
    // enchantment and critical-hit bonuses, sweeps and knocks back. Here the target only takes the
    // bare attack-damage attribute through a player-attack source.
    float damage = (float) player.m_21133_(Attributes.f_22281_);
    boolean hurt = target.m_6469_(player.m_269291_().m_269075_(player), damage);
    out.println("attack " + describe(target) + " for " + damage + ": " + (hurt ? "hurt" : "no damage")
        + (target instanceof LivingEntity le ? ", health " + le.m_21223_() : ""));
  }

  private void interact(int id) {
    Entity target = level.m_6815_(id);
    if (target == null) {
      out.println("no entity with id " + id);
      return;
    }
    // The game's Player.interactOn first fires Forge's EntityInteract event and, when the entity
    // passes, tries the held item's interactLivingEntity; here only the entity's own interact
    // runs.
    InteractionResult r = target.m_6096_(player, InteractionHand.MAIN_HAND);
    out.println("interact " + describe(target) + ": " + r);
  }

  private void wear(String slotName, String itemName) {
    EquipmentSlot slot = null;
    for (EquipmentSlot s : EquipmentSlot.values()) if (s.m_20751_().equalsIgnoreCase(slotName)) slot = s;
    if (slot == null) {
      out.println("unknown slot " + slotName + " (mainhand, offhand, head, chest, legs, feet)");
      return;
    }
    ItemStack to = ItemStack.f_41583_;
    if (!itemName.equals("air") && !itemName.equals("none")) {
      Item item = findItem(itemName);
      if (item == null) {
        out.println("unknown item " + itemName);
        return;
      }
      to = new ItemStack(item);
    }
    ItemStack from = player.m_6844_(slot);
    player.m_8061_(slot, to);
    // In the game this event fires from the entity's own tick when it sees the slot changed; here
    // it is posted once, right after the slot is set.
    MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(player, slot, from, to));
    syncClientPlayer();
    out.println("wear " + slot.m_20751_() + ": " + describe(from) + " -> " + describe(to));
  }

  private void hurt(float amount, String type) {
    DamageSource source = switch (type) {
      case "generic" -> player.m_269291_().m_269264_();
      case "magic" -> player.m_269291_().m_269425_();
      default -> {
        ResourceLocation id = ResourceLocation.m_135820_(type);
        if (id == null || level.m_9598_().m_175515_(Registries.f_268580_).m_7745_(id) == null) yield null;
        yield new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(Registries.f_268580_, id)));
      }
    };
    if (source == null) {
      out.println("unknown damage type " + type);
      return;
    }
    float before = player.m_21223_();
    boolean hurt = player.m_6469_(source, amount);
    out.println("hurt " + amount + " (" + source.m_19385_() + "): " + (hurt ? "hurt" : "no damage") + ", health " + before
        + " -> " + player.m_21223_());
    respawnIfDead();
    syncClientPlayer();
  }

  // "entities" lists the server's entities; "entities client" the client level's (the local player and the copies).
  private void entities(Iterable<Entity> list) {
    int n = 0;
    for (Entity e : list) {
      if (e.m_213877_()) continue;
      n++;
      StringBuilder sb = new StringBuilder();
      sb.append(e.m_19879_()).append(' ').append(EntityType.m_20613_(e.m_6095_()));
      sb.append(String.format(" at %.2f %.2f %.2f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
      if (e instanceof LivingEntity le) sb.append(" health ").append(le.m_21223_()).append('/').append(le.m_21233_());
      if (e.m_146886_()) sb.append(" glowing");
      if (!e.m_19880_().isEmpty()) sb.append(" tags ").append(new java.util.TreeSet<>(e.m_19880_()));
      if (e instanceof LivingEntity le && !le.m_21220_().isEmpty()) sb.append(" effects ").append(effects(le));
      if (e instanceof net.minecraft.world.entity.item.ItemEntity item) sb.append(" item ").append(describe(item.m_32055_()));
      out.println(sb);
    }
    out.println(n + " entities");
  }

  // Active effects as "name amplifier/duration", named after the vanilla effects the stand-in holds.
  static String effects(LivingEntity le) {
    List<String> parts = new ArrayList<>();
    for (net.minecraft.world.effect.MobEffectInstance inst : le.m_21220_()) {
      net.minecraft.world.effect.MobEffect eff = inst.m_19544_();
      String name = eff == net.minecraft.world.effect.MobEffects.f_19597_ ? "slowness"
          : eff == net.minecraft.world.effect.MobEffects.f_19599_ ? "mining_fatigue"
          : eff == net.minecraft.world.effect.MobEffects.f_19613_ ? "weakness" : eff.getClass().getSimpleName();
      net.minecraft.nbt.CompoundTag t = inst.m_19555_(new net.minecraft.nbt.CompoundTag());
      parts.add(name + " " + t.m_128445_("Amplifier") + "/" + t.m_128451_("Duration"));
    }
    java.util.Collections.sort(parts);
    return parts.toString();
  }

  private void block(BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    BlockEntity be = level.m_7702_(pos);
    out.println("block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + blockName(state)
        + stateProperties(state) + (be != null ? " with block entity " + be.getClass().getName() + " " + be.m_187482_() : ""));
  }

  // The player (survival) mines the block to the end: a block with a negative destroy time never breaks; otherwise
  // Forge's BreakEvent fires and the block's onDestroyedByPlayer decides whether it is removed (drops are not modelled).
  private void breakBlock(BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    String head = "break " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " (" + blockName(state) + "): ";
    if (state.m_60795_()) {
      out.println(head + "nothing to break");
      return;
    }
    float destroyTime = state.m_60800_(level, pos);
    // Survival mining never ends on a block with a negative destroy time; a creative player breaks any block.
    if (destroyTime < 0.0F && !player.m_7500_()) {
      out.println(head + "unbreakable (destroy time " + destroyTime + "), the block stays");
      return;
    }
    if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state))) {
      out.println(head + "BreakEvent canceled, the block stays");
      return;
    }
    boolean removed = state.m_60734_().onDestroyedByPlayer(state, level, pos, player, true, state.m_60819_());
    out.println(head + (removed ? "broken, now " + blockName(level.m_8055_(pos)) : "refused by the block, it stays"));
  }

  // The state's properties as the game's debug screen lists them, e.g. [facing=south]; empty when it has none.
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String stateProperties(BlockState state) {
    StringBuilder sb = new StringBuilder();
    for (net.minecraft.world.level.block.state.properties.Property p : state.m_61147_()) {
      sb.append(sb.length() == 0 ? "[" : ",").append(p.m_61708_()).append('=').append(p.m_6940_(state.m_61143_(p)));
    }
    return sb.length() == 0 ? "" : sb.append(']').toString();
  }

  // ---------------------------------------------------------------- step 7

  public void stop() {
    if (stopped) return;
    stopped = true;
    // The game also saves, logs the player out with PlayerLoggedOutEvent and fires
    // ServerStoppedEvent when done; none of that happens here.
    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    // As the server closes its levels, each one is unloaded.
    for (ServerLevel lvl : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Unload(lvl));
    out.println("[server] stopping");
  }

  // ---------------------------------------------------------------- helpers

  static Item findItem(String name) {
    ResourceLocation id = ResourceLocation.m_135820_(name);
    return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
  }

  static String blockName(BlockState state) {
    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
    return id != null ? id.toString() : state.m_60734_().getClass().getName();
  }

  static String describe(ItemStack stack) {
    if (stack == null || stack.m_41619_()) return "nothing";
    ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    return stack.m_41613_() + " " + (id != null ? id : stack.m_41720_().getClass().getSimpleName());
  }

  static String describe(Entity e) {
    return EntityType.m_20613_(e.m_6095_()) + " #" + e.m_19879_();
  }
}
