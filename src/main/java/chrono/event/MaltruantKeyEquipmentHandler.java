/*
 * On each end-phase player tick for a ServerPlayer (skipped when m_9236_().f_46443_ is set), the
 * head slot is synced through ChronosapienEquipmentRules and then a glow override is kept up.
 * While a compatible Chronosapien wears a Maltruant key on the head, the player's Palladium glow
 * properties are saved into persistent data, overwritten with red shades every tick, mirrored into
 * the chrono_r, chrono_g and chrono_b scores, and an energybar command adds a passive recharge.
 * When the key is gone, the saved colors are written back, the scores follow the restored primary
 * color and the saved keys are removed. State lives only in the player's persistent data: one
 * boolean flag plus one prefixed key per glow property. A separate equipment-change handler plays
 * a sound when a key replaces a non-key on the head.
 */
package chrono.event;

import chrono.compat.PalladiumIntegration;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public final class MaltruantKeyEquipmentHandler {

    /**
     * Energy bar name passed to the energybar command in addPassiveRecharge.
     */
    private static final String ENERGY_BAR = "chronosapien_meter";
    /**
     * Persistent-data flag that is true from the first tick with the key equipped until the first
     * tick without it; it decides whether to save or to restore.
     */
    private static final String GLOW_OVERRIDE_ACTIVE_KEY = "ChronoMaltruantKeyGlowOverrideActive";
    /**
     * Prefix plus a property name forms the persistent-data key holding the color that property
     * gets back when the override ends.
     */
    private static final String GLOW_OVERRIDE_TARGET_PREFIX = "ChronoMaltruantKeyGlowTarget:";
    /**
     * Glow properties overwritten during the override; the suffix of each name picks its red shade
     * in redGlowForProperty.
     */
    private static final String[] GLOW_PROPERTY_NAMES = new String[] {
            "uniform_glow_color_1",
            "uniform_glow_color_2",
            "uniform_glow_color_3",
            "chronosapien_default_glowcolor_1_color_1",
            "chronosapien_default_glowcolor_1_color_2",
            "chronosapien_default_glowcolor_1_color_3",
            "chronosapien_prototype_glowcolor_1_color_1",
            "chronosapien_prototype_glowcolor_1_color_2",
            "chronosapien_prototype_glowcolor_1_color_3",
            "chronosapien_10k_glowcolor_1_color_1",
            "chronosapien_10k_glowcolor_1_color_2",
            "chronosapien_10k_glowcolor_1_color_3"
    };
    /**
     * Index 0 is used for names ending in _1 and as the primary score color, index 1 for _2 and
     * index 2 for _3.
     */
    private static final String[] MALTRUANT_RED_GLOW = new String[] {
            "ff0000",
            "ec0404",
            "c80808"
    };

    private static final int INITIAL_EQUIPMENT_SYNC_GRACE_TICKS = 40;
    private static final int PASSIVE_RECHARGE_AMOUNT = 2;

    private static final float EQUIP_SOUND_VOLUME = 0.35F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Runs before the glow check, so hasEquippedMaltruantKey reads the head slot as it is
        // after this sync.
        ChronosapienEquipmentRules.syncMaltruantEquipmentSlot(player, EquipmentSlot.HEAD);
        syncMaltruantKeyGlowOverride(player);
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.HEAD) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only a change from a non-key to a key on a Chronosapien plays the sound; swapping one
        // key for another or taking it off stays silent.
        if (!isChronosapien(player) || isMaltruantKey(event.getFrom()) || !isMaltruantKey(event.getTo())) {
            return;
        }
        // Skip the sound while equipment is being synced right after login
        if (player.f_19797_ < INITIAL_EQUIPMENT_SYNC_GRACE_TICKS) {
            return;
        }

        playEquipSound(player);
    }

    public static boolean isChronosapien(Entity entity) {
        return ChronosapienEquipmentRules.isMaltruantCompatibleChronosapien(entity);
    }

    public static boolean isMaltruantKey(ItemStack stack) {
        return ChronosapienEquipmentRules.isMaltruantKey(stack);
    }

    public static boolean hasEquippedMaltruantKey(Player player) {
        return isChronosapien(player) && isMaltruantKey(player.m_6844_(EquipmentSlot.HEAD));
    }

    /**
     * Four cases: key worn and flag unset saves then overrides; key worn and flag set keeps
     * overriding; no key and flag set restores; no key and flag unset does nothing.
     */
    private static void syncMaltruantKeyGlowOverride(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        boolean shouldOverride = hasEquippedMaltruantKey(player);
        boolean overrideActive = persistentData.m_128471_(GLOW_OVERRIDE_ACTIVE_KEY);

        if (shouldOverride) {
            if (!overrideActive) {
                // Saving happens once, before any red is written, so the stored values are the
                // player's own colors and not the override.
                storeCurrentGlowTarget(player, persistentData);
                persistentData.m_128379_(GLOW_OVERRIDE_ACTIVE_KEY, true);
            }
            // Runs every tick so that a non-red value set by something else during the override
            // replaces the stored target instead of being lost when red is written again.
            captureUpdatedGlowTarget(player, persistentData);
            applyMaltruantRedGlow(player);
            syncSetGrayAutoColor(player, MALTRUANT_RED_GLOW[0]);
            // Called on every tick the key is worn, so the bar gains PASSIVE_RECHARGE_AMOUNT once
            // per tick.
            addPassiveRecharge(player);
            return;
        }

        if (overrideActive) {
            // One last capture before restoring keeps any change made since the previous tick.
            captureUpdatedGlowTarget(player, persistentData);
            String restoredPrimaryColor = restoreStoredGlowTarget(player, persistentData);
            // Cleared only after restoring, so later ticks without the key fall through without
            // touching the properties.
            persistentData.m_128379_(GLOW_OVERRIDE_ACTIVE_KEY, false);
            syncSetGrayAutoColor(player, restoredPrimaryColor);
        }
    }

    private static void storeCurrentGlowTarget(ServerPlayer player, CompoundTag persistentData) {
        for (String propertyName : GLOW_PROPERTY_NAMES) {
            String currentValue = PalladiumIntegration.getPropertyString(player, propertyName);
            String targetKey = GLOW_OVERRIDE_TARGET_PREFIX + propertyName;
            if (currentValue != null) {
                persistentData.m_128359_(targetKey, currentValue);
            } else {
                // Removing the key when the property has no value keeps a value left from an
                // earlier override from being restored.
                persistentData.m_128473_(targetKey);
            }
        }
    }

    private static void captureUpdatedGlowTarget(ServerPlayer player, CompoundTag persistentData) {
        for (String propertyName : GLOW_PROPERTY_NAMES) {
            String currentValue = PalladiumIntegration.getPropertyString(player, propertyName);
            // A value equal to this property's red shade is the override itself and is skipped;
            // for example "#FF0000" on uniform_glow_color_1 matches "ff0000" once the leading #
            // and case are ignored.
            if (currentValue == null || sameColor(currentValue, redGlowForProperty(propertyName))) {
                continue;
            }

            persistentData.m_128359_(GLOW_OVERRIDE_TARGET_PREFIX + propertyName, currentValue);
        }
    }

    private static void applyMaltruantRedGlow(ServerPlayer player) {
        for (String propertyName : GLOW_PROPERTY_NAMES) {
            PalladiumIntegration.setPropertyString(
                    player,
                    propertyName,
                    redGlowForProperty(propertyName)
            );
        }
    }

    private static String redGlowForProperty(String propertyName) {
        // For example "chronosapien_10k_glowcolor_1_color_2" ends in _2 and gets "ec0404", while
        // "uniform_glow_color_1" falls through to "ff0000".
        if (propertyName.endsWith("_3") || propertyName.endsWith("color_3")) {
            return MALTRUANT_RED_GLOW[2];
        }
        if (propertyName.endsWith("_2") || propertyName.endsWith("color_2")) {
            return MALTRUANT_RED_GLOW[1];
        }
        return MALTRUANT_RED_GLOW[0];
    }

    private static String restoreStoredGlowTarget(ServerPlayer player, CompoundTag persistentData) {
        // Stays the primary red when uniform_glow_color_1 had no saved value, so the scores keep
        // the override color in that case.
        String restoredPrimaryColor = MALTRUANT_RED_GLOW[0];
        for (String propertyName : GLOW_PROPERTY_NAMES) {
            String targetKey = GLOW_OVERRIDE_TARGET_PREFIX + propertyName;
            if (persistentData.m_128441_(targetKey)) {
                String restoredValue = persistentData.m_128461_(targetKey);
                PalladiumIntegration.setPropertyString(player, propertyName, restoredValue);
                if ("uniform_glow_color_1".equals(propertyName)) {
                    restoredPrimaryColor = restoredValue;
                }
                // Each saved key is removed after use, so the next override starts from a fresh
                // save.
                persistentData.m_128473_(targetKey);
            }
        }
        return restoredPrimaryColor;
    }

    private static boolean sameColor(String first, String second) {
        return normalizeHexColor(first).equalsIgnoreCase(normalizeHexColor(second));
    }

    private static String normalizeHexColor(String hexColor) {
        // Null and blank both become an empty string, so they compare equal to each other.
        if (hexColor == null || hexColor.isBlank()) {
            return "";
        }
        return hexColor.startsWith("#") ? hexColor.substring(1) : hexColor;
    }

    private static void addPassiveRecharge(ServerPlayer player) {
        // @s refers to the command source built from the player in runAsPlayer.
        runAsPlayer(player, "energybar value add @s chrono_machina:chronosapien "
                + ENERGY_BAR + " " + PASSIVE_RECHARGE_AMOUNT);
    }

    private static void runAsPlayer(ServerPlayer player, String command) {
        CommandSourceStack source = player.m_20203_()
                .m_81324_()
                .m_81325_(2);
        player.f_8924_.m_129892_().m_230957_(source, command);
    }

    private static void syncSetGrayAutoColor(ServerPlayer player, String hexColor) {
        // Parsing may fall back to a default; see parseHexColor.
        int color = parseHexColor(hexColor);
        Scoreboard scoreboard = player.m_36329_();

        setScore(scoreboard, player, "chrono_r", toScoreComponent(color, 16));
        setScore(scoreboard, player, "chrono_g", toScoreComponent(color, 8));
        setScore(scoreboard, player, "chrono_b", toScoreComponent(color, 0));
    }

    private static int parseHexColor(String hexColor) {
        // Null, blank or "default" give 0x39FF14; text that is not valid hex gives 0xFFFFFF.
        if (hexColor == null || hexColor.isBlank() || "default".equals(hexColor)) {
            return 0x39FF14;
        }

        String cleanHex = hexColor.startsWith("#") ? hexColor.substring(1) : hexColor;
        try {
            return Integer.parseInt(cleanHex, 16);
        } catch (NumberFormatException ignored) {
            return 0xFFFFFF;
        }
    }

    // Scales one 0-255 color channel to a 0-100 score value
    private static int toScoreComponent(int color, int shift) {
        // For 0xEC0404 the red channel is 236, and 236 / 2.55 = 92.5 is floored to 92; 0xFF gives
        // exactly 100.
        return (int) Math.floor((((color >> shift) & 0xFF) / 2.55D));
    }

    private static void setScore(Scoreboard scoreboard, ServerPlayer player, String objectiveName, int value) {
        Objective objective = scoreboard.m_83477_(objectiveName);
        // A missing objective is created on first use, with its own name as display name, so the
        // scores can be set without prior setup.
        if (objective == null) {
            objective = scoreboard.m_83436_(
                    objectiveName,
                    ObjectiveCriteria.f_83588_,
                    Component.m_237113_(objectiveName),
                    ObjectiveCriteria.RenderType.INTEGER
            );
        }

        scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(value);
    }

    private static void playEquipSound(ServerPlayer player) {
        // Pitch is 0.9 plus 0.15 times a value from the player's random source, so it varies a
        // little between plays.
        player.m_9236_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_11671_,
                SoundSource.PLAYERS,
                EQUIP_SOUND_VOLUME,
                0.9F + player.m_217043_().m_188501_() * 0.15F
        );
    }

    private MaltruantKeyEquipmentHandler() {
    }
}
