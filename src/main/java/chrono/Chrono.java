/*
 * Mod entry point that wires the mod's registries, listeners and commands at load time. The
 * constructor runs when the loader builds the mod. It attaches the setup and data-generation
 * listeners to the mod event bus and hands the deferred registers to that bus, so their entries
 * are created during registration. It also subscribes this instance to the Forge bus for the two
 * @SubscribeEvent handlers and registers the common config. Later the loader calls commonSetup for
 * packet registration, gatherData for advancement output, and addCreative once per creative tab.
 * The server calls onRegisterCommands, which adds the rewind command and the other command classes
 * to one dispatcher.
 */
package chrono;

import chrono.block.BlockRegistry;
import chrono.command.BeamImpactCommand;
import chrono.command.ChronoDiscardCommand;
import chrono.command.ChronoTickrateCommand;
import chrono.command.ClearDebuffsCommand;
import chrono.command.GrayBlockCommand;
import chrono.command.GrayCommand;
import chrono.command.GrayFadeCommand;
import chrono.command.LocateCommand;
import chrono.command.MaltruantPartIBeamHitCommand;
import chrono.command.PlaySoundFollowCommand;
import chrono.command.RollbackBeamEntityCommand;
import chrono.command.SelfUpgradeCommand;
import chrono.command.SkillPulseCommand;
import chrono.command.UpgradeBeamHitCommand;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.EntityRegistry;
import chrono.item.ChronosapienTabContents;
import chrono.item.ExoSkullSpawnEggItem;
import chrono.item.ItemRegistry;
import chrono.item.KiraraHoshiSpawnEggItem;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.ShipSpawnEggItem;
import chrono.item.SubdoraSpawnEggItem;
import chrono.item.TimeBeastSpawnEggItem;
import chrono.network.ChronoNetwork;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;
import chrono.time.TimeClock;
import chrono.time.TimeManager;
import chrono.world.Advancements;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * The annotation id and MODID hold the same string; MODID is also the namespace of the
 * creative-tab register below.
 */
@Mod("chrono")
public class Chrono {
    public static final String MODID = "chrono";
    public static final Logger LOGGER = LogUtils.getLogger();

    // DeferredRegister for Creative Mode Tabs
    private static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));

    /**
     * Entries added to this register exist only after it is attached to the mod bus in the
     * constructor, so CHRONOSAPIEN_TAB must not be read before registration has run.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(CREATIVE_MODE_TAB_REGISTRY_KEY, MODID);

    public static final ResourceLocation TIME_CAPABILITY = TimeClock.id("time_capability");

    // Creative tab registered via DeferredRegister
    public static final RegistryObject<CreativeModeTab> CHRONOSAPIEN_TAB = CREATIVE_MODE_TABS.register("chronosapien_tab", () ->
    CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.chrono.chronosapien_tab"))
            .m_257737_(() -> ItemRegistry.CHRONOSAPIEN_DNA.get().m_7968_())
            .m_257652_()
);

    public Chrono() {
        IEventBus modBusGroup = FMLJavaModLoadingContext.get().getModEventBus();

        // Mod event listeners
        modBusGroup.addListener(this::commonSetup);
        // gatherData is public but has no @SubscribeEvent, so it is reached only through this
        // mod-bus listener and not through the Forge bus registration further down.
        modBusGroup.addListener(this::gatherData);

        // Registrations
        BlockRegistry.register(modBusGroup);
        // Particle, sound, entity and enchantment registers are attached directly, while blocks,
        // items and each spawn egg class go through their own register(bus) helpers.
        ParticleRegistry.PARTICLE_TYPES.register(modBusGroup);
        SoundsRegistry.SOUND_EVENTS.register(modBusGroup);
        ItemRegistry.register(modBusGroup);
        MaltruantSpawnEggItem.register(modBusGroup);
        TimeBeastSpawnEggItem.register(modBusGroup);
        ExoSkullSpawnEggItem.register(modBusGroup);
        SubdoraSpawnEggItem.register(modBusGroup);
        KiraraHoshiSpawnEggItem.register(modBusGroup);
        ShipSpawnEggItem.register(modBusGroup);

        // Register creative tabs and forge bus listeners
        CREATIVE_MODE_TABS.register(modBusGroup);
        // Registering the instance rather than the class lets Forge call the non-static annotated
        // methods onServerStarting and onRegisterCommands; the unannotated mod-bus listeners are
        // not picked up a second time here.
        MinecraftForge.EVENT_BUS.register(this); // keep this instance subscribed to Forge events
        EntityRegistry.ENTITIES.register(modBusGroup);
        EnchantmentsRegistry.ENCHANTMENTS.register(modBusGroup);

        // Creative tab contents population
        modBusGroup.addListener(this::addCreative);

        // Register configuration
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * enqueueWork runs the packet registration as deferred work queued by the setup event, rather
     * than directly inside the listener call.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // register packets
            ChronoNetwork.registerPackets();
        });
    }

    /**
     * Runs only during data generation: the advancement provider is active only when server data
     * is requested, and it writes the advancements built by Advancements into the pack output,
     * using the existing-file helper and the lookup provider future from the event.
     */
    public void gatherData(GatherDataEvent event) {
        DataGenerator gen = event.getGenerator();
        PackOutput out = gen.getPackOutput();
        ExistingFileHelper helper = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookupProv = event.getLookupProvider();

        gen.addProvider(
                event.includeServer(),
                new ForgeAdvancementProvider(out, lookupProv, helper, List.of(new Advancements())));
    }

    /**
     * The contents event fires for every tab, so this identity check limits population to this
     * mod's own tab and leaves other tabs untouched.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() == CHRONOSAPIEN_TAB.get()) {
            ChronosapienTabContents.populate(event);
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("ChronoMachina server starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All commands share the dispatcher from this event; the rewind command is built inline
        // below, while the rest register themselves.
        registerRewindCommand(event.getDispatcher());
        GrayCommand.register(event.getDispatcher());
        BeamImpactCommand.register(event.getDispatcher());
        ClearDebuffsCommand.register(event.getDispatcher());
        LocateCommand.register(event.getDispatcher());
        GrayBlockCommand.register(event.getDispatcher());
        GrayFadeCommand.register(event.getDispatcher());
        UpgradeBeamHitCommand.register(event.getDispatcher());
        MaltruantPartIBeamHitCommand.register(event.getDispatcher());
        SelfUpgradeCommand.register(event.getDispatcher());
        PlaySoundFollowCommand.register(event.getDispatcher());
        RollbackBeamEntityCommand.register(event.getDispatcher());
        SkillPulseCommand.register(event.getDispatcher());
        ChronoTickrateCommand.register(event.getDispatcher());
        ChronoDiscardCommand.register(event.getDispatcher());
    }

    /**
     * Builds /chrono rewindTime <time>, where time is a double accepted only between 0.1 and 20.0.
     * The requires predicate passes 2 to the source check, so sources that fail it cannot see or
     * run the command.
     */
    private static void registerRewindCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("chrono")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("rewindTime")
                        .then(Commands.m_82129_("time", DoubleArgumentType.doubleArg(0.1, 20.0))
                                .executes(ctx -> {
                                    double seconds = DoubleArgumentType.getDouble(ctx, "time");
                                    CommandSourceStack src = ctx.getSource();
                                    net.minecraft.world.entity.Entity exec = src.m_81373_();

                                    // caster stays null when the executing entity is absent or is
                                    // not a server player, and startRewind receives null in that
                                    // case.
                                    ServerPlayer caster = null;
                                    if (exec instanceof ServerPlayer) caster = (ServerPlayer) exec;

                                    // Seconds become ticks at 20 per tick-second and the cast
                                    // truncates toward zero: 2.5 gives 50 ticks, 1.23 gives 24,
                                    // 0.1 gives 2 and 20.0 gives 400.
                                    TimeManager.get().startRewind(src.m_81372_(), src.m_81371_(), (int) (seconds * 20), caster);
                                    return 1;

                                })
                        )));
    }
}
