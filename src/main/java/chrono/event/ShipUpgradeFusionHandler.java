/*
 * Manages a player's fusion with a ship. startFusion stores a copy of the ship's save data and
 * glow colour in an in-memory map keyed by player UUID and in the player's persistent data, so the
 * fusion survives relogging. Server ticks, damage events and sneak-use of an empty bucket each
 * look up that state through getFusionState, which falls back to persistent data and then to a
 * freshly generated ship. A fusion ends when the upgrade power or tag is lost, when the energy bar
 * is empty after a short grace period, or when enough damage lands in a rolling window; the ship
 * is then respawned beside the player or stored in a filled bucket.
 */
package chrono.event;

import chrono.command.SelfUpgradeCommand;
import chrono.compat.PalladiumIntegration;
import chrono.entity.EntityRegistry;
import chrono.entity.ShipEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.item.ShipBucketItem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShipUpgradeFusionHandler {
    private static final String POWER_UPGRADE = "chrono_machina:chronosapien_upgrade";
    /**
     * Same power id, used here to name the owner of the energy bar in the command built by
     * getUpgradeEnergy.
     */
    private static final String ENERGY_POWER = POWER_UPGRADE;
    private static final String ENERGY_BAR = "chronosapien_meter";
    private static final String SHIP_UPGRADE_TAG = "Clockwork_ShipUpgrade";
    private static final String FUSED_SHIP_DATA_TAG = "chrono_machina:FusedShipData";
    private static final String FUSED_SHIP_GLOW_TAG = "chrono_machina:FusedShipGlowColor";
    /**
     * Length in ticks of the rolling window over which damage is summed; 60 ticks is three seconds
     * at the normal 20 ticks per second.
     */
    private static final int DAMAGE_WINDOW_TICKS = 60;
    /**
     * While a state's age is at most this many ticks, missing power or an empty bar does not end
     * the fusion; age restarts at 0 whenever the state is rebuilt after a relog.
     */
    private static final int POWER_ACTIVATION_GRACE_TICKS = 40;
    /**
     * Total damage inside the window at which the fusion breaks and the ship is spawned.
     */
    private static final float DAMAGE_LIMIT = 10.0F;

    /**
     * Server-side cache of live states per player UUID; persistent data is the durable copy, and
     * getFusionState refills this map from it.
     */
    private static final Map<UUID, FusionState> FUSIONS = new HashMap<>();

    private ShipUpgradeFusionHandler() {
    }

    public static void startFusion(ServerPlayer player, CompoundTag shipData, int shipGlowColor) {
        // The caller's tag is copied, so later changes to it do not reach the stored ship.
        CompoundTag storedShipData = shipData.m_6426_();
        // Masked to the low 24 bits, so 0xFF67FF3D is stored as 0x67FF3D, and written into the
        // copy as GlowColor before it is cached and persisted.
        int storedGlowColor = shipGlowColor & 0xFFFFFF;
        storedShipData.m_128405_("GlowColor", storedGlowColor);

        FusionState state = new FusionState(storedShipData, storedGlowColor);
        FUSIONS.put(player.m_20148_(), state);
        savePersistentFusion(player, state);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick after the player update, and only on the server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // May rebuild the state from persistent data, or from a fallback ship when the player has
        // both the upgrade tag and the power.
        FusionState state = getFusionState(player);
        if (state == null) {
            // A null state together with the upgrade tag can only mean the power is gone, because
            // tag plus power would have produced a fallback state; the leftover upgrade is removed
            // without spawning a ship.
            if (player.m_19880_().contains(SHIP_UPGRADE_TAG)
                    && !PalladiumIntegration.hasPower(player, POWER_UPGRADE)) {
                SelfUpgradeCommand.removeShipUpgradeForPowerChange(player);
                clearPersistentFusion(player);
            }
            return;
        }

        // Ages the state by one tick and drops expired damage before any check below.
        state.tickDamageWindow();

        boolean hasShipUpgradeTag = player.m_19880_().contains(SHIP_UPGRADE_TAG);
        boolean hasUpgradePower = PalladiumIntegration.hasPower(player, POWER_UPGRADE);
        if (!hasUpgradePower) {
            // Without power the fusion ends as a power change and the ship is spawned. The
            // exception is the grace period while the tag is still present; in that case nothing
            // happens and the check repeats on the next tick.
            if (!state.isActivationGraceActive() || !hasShipUpgradeTag) {
                finishFusion(player, state, false, true);
            }
            return;
        }

        // Power without the tag ends the fusion the normal way.
        if (!hasShipUpgradeTag) {
            finishFusion(player, state, false);
            return;
        }

        // An empty bar ends the fusion only after the grace ticks; a failed energy query reads as
        // 1 and so never ends it here.
        if (getUpgradeEnergy(player) <= 0 && !state.isActivationGraceActive()) {
            finishFusion(player, state, false);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity owner = event.getEntity();
        // For any living entity damaged on the server, ships it owns are alerted to the resolved
        // attacker. Self-damage and attackers that are not living are skipped.
        if (!owner.m_9236_().f_46443_) {
            Entity attacker = MaltruantFactionHelper.resolveTrueAttacker(event.getSource());
            if (attacker instanceof LivingEntity livingAttacker && livingAttacker != owner) {
                ShipEntity.alertOwnedShipsOfOwnerDamage(owner, livingAttacker);
            }
        }

        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_) {
            return;
        }

        FusionState state = getFusionState(player);
        if (state == null) {
            return;
        }

        // Each hit is logged at the current age. Example: hits of 4 at age 10, 4 at age 50 and 3
        // at age 65 sum to 11, because the window at 65 starts at 5, so the ship is released. If
        // the 3 had landed at age 71, the window would start at 11, the first 4 would be dropped,
        // and the total of 7 would keep the fusion.
        state.addDamage(event.getAmount());
        if (state.recentDamage >= DAMAGE_LIMIT) {
            finishFusion(player, state, false);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The cached state is dropped; it is reloaded from persistent data with a fresh age.
        FUSIONS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        handleBucketSeparation(event, player, event.getHand());
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        handleBucketSeparation(event, player, event.getHand());
    }

    private static void handleBucketSeparation(PlayerInteractEvent event, ServerPlayer player, InteractionHand hand) {
        // Separation needs the player to be crouching, an empty bucket in the used hand, and an
        // active fusion; otherwise the event is left untouched.
        if (!player.m_6047_()) {
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        if (!ShipEntity.isEmptyBucket(stack)) {
            return;
        }

        FusionState state = getFusionState(player);
        if (state == null) {
            return;
        }

        finishFusionIntoBucket(player, hand, stack, state);
        // Cancelling the event stops the bucket's own use from running on the same click.
        event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().f_46443_));
        event.setCanceled(true);
    }

    private static void finishFusion(ServerPlayer player, FusionState state, boolean intoBucket) {
        finishFusion(player, state, intoBucket, false);
    }

    /**
     * Shared end path. It clears both the cached and the persisted state before removing the
     * upgrade, using the power-change variant when the power was lost. The ship is spawned unless
     * it went into a bucket.
     */
    private static void finishFusion(ServerPlayer player, FusionState state, boolean intoBucket, boolean powerChange) {
        FUSIONS.remove(player.m_20148_());
        clearPersistentFusion(player);
        if (powerChange) {
            SelfUpgradeCommand.removeShipUpgradeForPowerChange(player);
        } else {
            SelfUpgradeCommand.removeShipUpgrade(player);
        }
        if (!intoBucket) {
            spawnShip(player, state);
        }
    }

    private static void finishFusionIntoBucket(ServerPlayer player, InteractionHand hand, ItemStack stack, FusionState state) {
        FUSIONS.remove(player.m_20148_());
        clearPersistentFusion(player);
        SelfUpgradeCommand.removeShipUpgrade(player);

        // The filled bucket is built from the held stack and gets a fresh copy of the ship data
        // under BucketData.
        ItemStack shipBucket = ShipBucketItem.createFilledBucket(stack);
        shipBucket.m_41784_().m_128365_("BucketData", state.shipData.m_6426_());

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144077_, SoundSource.NEUTRAL, 1.0F, 1.0F);

        // In creative mode the held stack is replaced by the ship bucket without being shrunk.
        if (player.m_150110_().f_35937_) {
            player.m_21008_(hand, shipBucket);
            return;
        }

        // Otherwise one bucket is used up. A single bucket is swapped for the ship bucket in the
        // hand; from a larger stack, the ship bucket goes to the inventory, or is dropped at the
        // player if it does not fit.
        stack.m_41774_(1);
        if (stack.m_41619_()) {
            player.m_21008_(hand, shipBucket);
        } else if (!player.m_150109_().m_36054_(shipBucket)) {
            player.m_36176_(shipBucket, false);
        }
    }

    private static void spawnShip(ServerPlayer player, FusionState state) {
        // Returns without spawning if the level is not a ServerLevel or the entity cannot be
        // created.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ShipEntity ship = EntityRegistry.SHIP.get().m_20615_(level);
        if (ship == null) {
            return;
        }

        // Loads from a copy so the state's tag is not shared with the live entity, then reapplies
        // the stored colour.
        ship.m_20258_(state.shipData.m_6426_());
        ship.setGlowColor(state.shipGlowColor);

        // Placed 0.05 above the player's feet, with the player's yaw and zero pitch.
        Vec3 spawnPos = player.m_20182_().m_82520_(0.0, 0.05, 0.0);
        ship.m_7678_(spawnPos.m_7096_(), spawnPos.m_7098_(), spawnPos.m_7094_(), player.m_146908_(), 0.0F);
        ship.prepareBucketRelease();
        // Spawn finalisation uses the local difficulty at the ship's position and runs before the
        // entity is added to the level.
        ship.m_6518_(level, level.m_6436_(ship.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        level.m_7967_(ship);
        // Pushes the ship backwards from the look direction and slightly up. Looking straight
        // along negative Z, the look vector (0,0,-1) scaled by -0.08 plus 0.04 up gives (0, 0.04,
        // 0.08).
        ship.m_20256_(player.m_20154_().m_82490_(-0.08).m_82520_(0.0, 0.04, 0.0));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12470_, SoundSource.NEUTRAL, 0.7F, 1.0F);
    }

    /**
     * Reads the bar by running an energybar command as the player with output suppressed, and
     * takes the command's integer result as the energy. Any throwable yields 1, which the tick
     * handler treats as energy left.
     */
    private static int getUpgradeEnergy(ServerPlayer player) {
        try {
            return player.f_8924_.m_129892_().m_230957_(
                    player.m_20203_().m_81324_(),
                    "energybar value get @s " + ENERGY_POWER + " " + ENERGY_BAR);
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Checks the cache first, then persistent data. Only when the player has both the upgrade tag
     * and the power does it build and persist a fallback state. Any state found is cached;
     * otherwise it returns null.
     */
    private static FusionState getFusionState(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        FusionState state = FUSIONS.get(playerId);
        if (state != null) {
            return state;
        }

        state = loadPersistentFusion(player);
        if (state == null
                && player.m_19880_().contains(SHIP_UPGRADE_TAG)
                && PalladiumIntegration.hasPower(player, POWER_UPGRADE)) {
            state = createFallbackFusionState(player);
            savePersistentFusion(player, state);
        }

        if (state != null) {
            FUSIONS.put(playerId, state);
        }
        return state;
    }

    /**
     * Stores a copy of the ship data and the 24-bit colour under fixed keys in the entity's
     * persistent data.
     */
    private static void savePersistentFusion(ServerPlayer player, FusionState state) {
        CompoundTag data = player.getPersistentData();
        data.m_128365_(FUSED_SHIP_DATA_TAG, state.shipData.m_6426_());
        data.m_128405_(FUSED_SHIP_GLOW_TAG, state.shipGlowColor & 0xFFFFFF);
    }

    private static FusionState loadPersistentFusion(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Type 10 is the NBT compound id, so a key holding any other tag type counts as no fusion.
        if (!data.m_128425_(FUSED_SHIP_DATA_TAG, 10)) {
            return null;
        }

        CompoundTag shipData = data.m_128469_(FUSED_SHIP_DATA_TAG).m_6426_();
        // Prefers the separate colour key. If that key is missing, it uses GlowColor inside the
        // ship data, which reads as 0 when absent. The result is masked and written back so both
        // places agree.
        int glowColor = data.m_128425_(FUSED_SHIP_GLOW_TAG, net.minecraft.nbt.Tag.TAG_INT)
                ? data.m_128451_(FUSED_SHIP_GLOW_TAG)
                : shipData.m_128451_("GlowColor");
        glowColor &= 0xFFFFFF;
        shipData.m_128405_("GlowColor", glowColor);
        return new FusionState(shipData, glowColor);
    }

    /**
     * Removes both keys so loadPersistentFusion returns null afterwards; every end path calls
     * this.
     */
    private static void clearPersistentFusion(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(FUSED_SHIP_DATA_TAG);
        data.m_128473_(FUSED_SHIP_GLOW_TAG);
    }

    /**
     * Used when the upgrade tag and power exist but no ship is stored. A new ship entity is
     * created, set up with the player and saved into fresh data, and its own glow colour is taken.
     * If creation fails, the data holds only the default colour 0x67FF3D.
     */
    private static FusionState createFallbackFusionState(ServerPlayer player) {
        int glowColor = 0x67FF3D;
        ShipEntity ship = EntityRegistry.SHIP.get().m_20615_(player.m_9236_());
        CompoundTag shipData = new CompoundTag();
        if (ship != null) {
            ship.m_21828_(player);
            ship.m_21839_(false);
            ship.m_20240_(shipData);
            glowColor = ship.getGlowColor();
        }
        shipData.m_128405_("GlowColor", glowColor);
        return new FusionState(shipData, glowColor);
    }

    /**
     * Per-player record: fixed ship data and colour, a tick counter, and a queue of recent hits in
     * age order. The sum of the queued hits is kept in recentDamage.
     */
    private static final class FusionState {
        private final CompoundTag shipData;
        private final int shipGlowColor;
        private final ArrayDeque<DamageEntry> recentDamageEntries = new ArrayDeque<>();
        private float recentDamage;
        /**
         * Ticks since this state was created or reloaded; starts at 0 and rises by one per server
         * tick.
         */
        private int age;

        private FusionState(CompoundTag shipData, int shipGlowColor) {
            this.shipData = shipData;
            this.shipGlowColor = shipGlowColor;
        }

        private void addDamage(float amount) {
            // Zero and negative amounts are ignored, so they neither add entries nor lower the
            // total.
            if (amount <= 0.0F) {
                return;
            }

            recentDamageEntries.addLast(new DamageEntry(this.age, amount));
            recentDamage += amount;
            trimDamageWindow();
        }

        private void tickDamageWindow() {
            this.age++;
            trimDamageWindow();
        }

        /**
         * True for the first 40 ticks, including the tick that raises age to 40.
         */
        private boolean isActivationGraceActive() {
            return this.age <= POWER_ACTIVATION_GRACE_TICKS;
        }

        /**
         * Entries are appended with ages that never decrease, so removal stops at the first entry
         * still inside the window; an entry exactly 60 ticks old is kept. The total is clamped at
         * zero so repeated float subtraction cannot leave it negative.
         */
        private void trimDamageWindow() {
            int oldestAllowedTick = this.age - DAMAGE_WINDOW_TICKS;
            Iterator<DamageEntry> iterator = recentDamageEntries.iterator();
            while (iterator.hasNext()) {
                DamageEntry entry = iterator.next();
                if (entry.tick >= oldestAllowedTick) {
                    break;
                }

                recentDamage -= entry.amount;
                iterator.remove();
            }

            if (recentDamage < 0.0F) {
                recentDamage = 0.0F;
            }
        }
    }

    /**
     * One hit: the state's age when it landed, and its amount.
     */
    private record DamageEntry(int tick, float amount) {
    }
}
