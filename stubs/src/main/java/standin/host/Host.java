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
    level = new ServerLevel(server, OVERWORLD);
    level.setFlatFloor(stone.m_49966_(), SPAWN.m_123342_());
    server.addLevel(level);
    dataRegistries = DataRegistries.load(mod.root(), out);
    dataRegistries.bind(level);
    out.println("[server] level " + OVERWORLD.m_135782_() + " (flat: stone below y=" + SPAWN.m_123342_() + ")");

    MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    VanillaCommands.register(server.m_129892_().m_82094_());
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    out.println("[server] commands: " + server.m_129892_().m_82094_().getRoot().getChildren().size() + " root commands");

    player = new ServerPlayer(server, level);
    player.setProfileName("Player");
    player.f_8906_ = new ServerGamePacketListenerImpl(server, player) {
      @Override
      public void sendChat(Component message, boolean overlay) {
        out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
      }
    };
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
    localPlayer.m_7678_(SPAWN.m_123341_(), SPAWN.m_123342_(), SPAWN.m_123343_(), 0.0F, 0.0F);
    clientLevel.m_7967_(localPlayer);
    mc.f_91073_ = clientLevel;
    mc.f_91074_ = localPlayer;
    mc.f_91065_.setMessageListener((message, overlay) ->
        out.println((overlay ? "[client actionbar] " : "[client chat] ") + message.getString()));
    level.setBlockListener((pos, state) -> clientLevel.m_7731_(pos, state, 0));
    level.setBlockUpdateListener(this::sendBlockEntityUpdate);

    Network.install(this);
    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    out.println("[server] Player joined at " + SPAWN.m_123341_() + " " + SPAWN.m_123342_() + " " + SPAWN.m_123343_()
        + " (operator, permission level 4)");
  }

  // A block entity's update packet (if it gives one) reaches the client copy, whose default handling loads the tag.
  private void sendBlockEntityUpdate(BlockPos pos) {
    BlockEntity be = level.m_7702_(pos);
    if (be == null) return;
    if (be.m_58483_() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
      BlockEntity clientBe = clientLevel.m_7702_(pos);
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
      case "entities" -> entities();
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
      if (!ItemStack.m_41656_(s, localPlayer.m_6844_(slot))) localPlayer.m_8061_(slot, s.m_41777_());
    }
  }

  private void respawnIfDead() {
    if (!player.m_21224_()) return;
    out.println("[server] Player died; respawning at " + SPAWN.m_123341_() + " " + SPAWN.m_123342_() + " " + SPAWN.m_123343_());
    player.revive();
    player.m_21153_(player.m_21233_());
    player.f_20919_ = 0;
    player.m_7678_(SPAWN.m_123341_(), SPAWN.m_123342_(), SPAWN.m_123343_(), 0.0F, 0.0F);
    if (!level.m_6907_().contains(player)) level.m_7967_(player);
  }

  // ---- player actions

  private void use() {
    InteractionHand hand = InteractionHand.MAIN_HAND;
    syncClientPlayer();
    String client = useItem(clientLevel, localPlayer, hand);
    String srv = useItem(level, player, hand);
    out.println("use " + describe(player.m_21120_(hand)) + ": client " + client + ", server " + srv);
    syncClientPlayer();
  }

  private String useItem(Level lvl, Player p, InteractionHand hand) {
    PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, hand);
    if (MinecraftForge.EVENT_BUS.post(event)) return "canceled (" + event.getCancellationResult() + ")";
    ItemStack stack = p.m_21120_(hand);
    if (stack.m_41619_()) return "PASS (empty hand)";
    InteractionResultHolder<ItemStack> res = stack.m_41720_().m_7203_(lvl, p, hand);
    if (res.m_19095_() != stack || !res.m_19095_().m_41619_()) p.m_21008_(hand, res.m_19095_());
    return String.valueOf(res.m_19089_());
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
    BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
    PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand);
    if (MinecraftForge.EVENT_BUS.post(event)) return "canceled (" + event.getCancellationResult() + ")";
    ItemStack stack = p.m_21120_(hand);
    boolean bypass = p.m_6047_() && (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_());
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

  private void entities() {
    int n = 0;
    for (Entity e : level.m_8583_()) {
      if (e.m_213877_()) continue;
      n++;
      StringBuilder sb = new StringBuilder();
      sb.append(e.m_19879_()).append(' ').append(EntityType.m_20613_(e.m_6095_()));
      sb.append(String.format(" at %.2f %.2f %.2f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
      if (e instanceof LivingEntity le) sb.append(" health ").append(le.m_21223_()).append('/').append(le.m_21233_());
      if (!e.m_19880_().isEmpty()) sb.append(" tags ").append(new java.util.TreeSet<>(e.m_19880_()));
      out.println(sb);
    }
    out.println(n + " entities");
  }

  private void block(BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    BlockEntity be = level.m_7702_(pos);
    out.println("block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + blockName(state)
        + (be != null ? " with block entity " + be.getClass().getName() + " " + be.m_187482_() : ""));
  }

  // ---------------------------------------------------------------- step 7

  public void stop() {
    if (stopped) return;
    stopped = true;
    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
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
