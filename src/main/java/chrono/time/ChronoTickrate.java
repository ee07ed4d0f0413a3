/*
 * Keeps a spherical time field centred on a caster in one dimension, with a tick rate and a pause
 * flag, along with whitelists and freeze targets. All of this state exists twice: a server copy
 * and a client mirror. Server changes go through updateField, tickActiveField or resetField. Each
 * of these rewrites the field, clears per-entity tick progress, resends the gray tint to players
 * who entered or left, and calls broadcastToAll. broadcastToAll gives every player a
 * SyncTickratePacket carrying the rate that applies at that player's position, and
 * applyClientState stores the packet's contents on the client. For each entity,
 * shouldTickThisFrame decides whether it runs this frame by keeping a fractional accumulator, and
 * it queues the extra ticks that popExtraTicks later hands out. All state is static, either
 * volatile or held in concurrent collections, so server and client code share this one class.
 */
package chrono.time;

import chrono.compat.PalladiumIntegration;
import chrono.event.ServerEvents;
import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayScalePacket;
import chrono.network.packet.SyncTickratePacket;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChronoTickrate {

    public static final float DEFAULT_TICKRATE = 20.0F;
    /**
     * Serves as the lower clamp bound for rates and also as the tolerance for treating two rates
     * as equal, e.g. whether a rate counts as the default 20.
     */
    public static final float MIN_EFFECTIVE_TICKRATE = 0.0001F;
    public static final float MAX_TICKRATE = 1000.0F;
    /**
     * isEffectivelyPausedServer and isEffectivelyPausedClient treat any rate at or below this as
     * paused, even when the pause flag is false.
     */
    public static final float PAUSE_EPSILON = 0.1F;
    /**
     * refreshChronosapienWhitelist rebuilds its set only when server.m_129921_() is a multiple of
     * this, so the power scan runs on one call in ten.
     */
    private static final int POWER_WHITELIST_REFRESH_INTERVAL = 10;

    /**
     * A field exists only while fieldCenter and fieldDimension are non-null and fieldRadius is
     * above zero; every isInsideField check requires all three.
     */
    private static volatile float serverTickrate = DEFAULT_TICKRATE;
    private static volatile boolean serverPaused = false;
    private static volatile UUID fieldCasterUuid = null;
    private static volatile ResourceKey<Level> fieldDimension = null;
    private static volatile Vec3 fieldCenter = null;
    private static volatile double fieldRadius = 0.0D;
    /**
     * These client copies are written only by applyClientState, from values the server sent in its
     * sync packet.
     */
    private static volatile ResourceKey<Level> clientFieldDimension = null;
    private static volatile Vec3 clientFieldCenter = null;
    private static volatile double clientFieldRadius = 0.0D;

    /**
     * Every sync packet carries these colors; a reset or a clearing of the field puts them back to
     * 1.0.
     */
    private static volatile float serverFieldRed = 1.0F;
    private static volatile float serverFieldGreen = 1.0F;
    private static volatile float serverFieldBlue = 1.0F;
    private static volatile float clientFieldRed = 1.0F;
    private static volatile float clientFieldGreen = 1.0F;
    private static volatile float clientFieldBlue = 1.0F;

    /**
     * Holds the players who were last sent a field-colored GrayScalePacket; syncGrayRecipients
     * compares against it so that only players who enter or leave get a packet.
     */
    private static final Set<UUID> grayRecipients = new CopyOnWriteArraySet<>();
    /**
     * These are the tint values sent to players inside the field; updateField restores them to 1.0
     * only when a new caster starts a field.
     */
    private static volatile float graySaturation = 1.0F;
    private static volatile float grayRed = 1.0F;
    private static volatile float grayGreen = 1.0F;
    private static volatile float grayBlue = 1.0F;

    /**
     * Entries here are added and removed by command-style calls, while chronosapienWhitelist is
     * rebuilt from player powers; the whitelist that takes effect is the union of the two.
     */
    private static final Set<UUID> serverWhitelist = new CopyOnWriteArraySet<>();
    private static final Set<UUID> chronosapienWhitelist = new CopyOnWriteArraySet<>();
    /**
     * updateServerFreezeTargets replaces this set as a whole and never edits it piecemeal.
     */
    private static final Set<UUID> serverFreezeTargets = new CopyOnWriteArraySet<>();

    private static volatile float clientTickrate = DEFAULT_TICKRATE;
    private static volatile boolean clientPaused = false;
    /**
     * Each update swaps in a new unmodifiable copy instead of changing these sets in place, so the
     * volatile write publishes a complete set to readers.
     */
    private static volatile Set<UUID> clientWhitelist = Collections.emptySet();
    private static volatile Set<UUID> clientFreezeTargets = Collections.emptySet();
    private record ClientFieldState(float tickrate, boolean paused) {
    }
    /**
     * Stores the rate and pause state last sent to each player, so that refreshPlayerStates
     * resends only when the state a player should see has changed.
     */
    private static final ConcurrentHashMap<UUID, ClientFieldState> lastSentClientState = new ConcurrentHashMap<>();

    private static volatile boolean clientGameTimerScaled = false;
    /**
     * Holds the fractional tick progress of each entity; server and client keep separate maps so
     * both sides can run in one process without adding into each other.
     */
    private static final ConcurrentHashMap<UUID, Float> tickAccumulator = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Float> clientTickAccumulator = new ConcurrentHashMap<>();
    /**
     * Holds the extra ticks owed to an entity when its rate is above default; shouldTickThisFrame
     * fills it and popExtraTicks drains it.
     */
    private static final ConcurrentHashMap<UUID, Integer> extraTickQueue = new ConcurrentHashMap<>();
    /**
     * Stores both true and false results for each entity type, so a registry lookup happens at
     * most once per type.
     */
    private static final ConcurrentHashMap<EntityType<?>, Boolean> palladiumEphemeralTypeCache = new ConcurrentHashMap<>();
    private static final AtomicLong diagSlowSeen = new AtomicLong();
    private static final AtomicLong diagSlowSkip = new AtomicLong();
    private static final AtomicLong diagImmune = new AtomicLong();
    private static final AtomicLong diagPaused = new AtomicLong();
    private static final AtomicLong diagNormal = new AtomicLong();

    private static Field livingEntityLastHurtField;
    /**
     * Records that the reflective lookup has already been tried, so a failed lookup is never
     * repeated.
     */
    private static boolean livingEntityLastHurtReflectionTried = false;

    private static final Logger LOGGER = LoggerFactory.getLogger("ChronoTickrate");

    private ChronoTickrate() {
    }

    public static float getServerTickrate() {
        return serverTickrate;
    }

    public static boolean isServerPaused() {
        return serverPaused;
    }

    public static double getFieldRadius() {
        return fieldRadius;
    }

    /**
     * Only the current caster of a live field may change the tint. Clearing grayRecipients first
     * makes syncGrayRecipients treat every player inside as new, so each one gets a packet with
     * the new colors, and the broadcast then carries the field colors to everyone.
     */
    public static void setFieldColor(@Nullable ServerPlayer caster, float saturation, float red, float green, float blue) {
        if (caster == null || fieldCasterUuid == null || !fieldCasterUuid.equals(caster.m_20148_())
                || fieldCenter == null || fieldRadius <= 0.0D) {
            return;
        }
        graySaturation = Mth.m_14036_(saturation, 0.0F, 1.0F);
        // The chained assignment stores each channel in both the tint sent to players inside and
        // the field color carried by sync packets.
        grayRed = serverFieldRed = Mth.m_14036_(red, 0.0F, 1.0F);
        grayGreen = serverFieldGreen = Mth.m_14036_(green, 0.0F, 1.0F);
        grayBlue = serverFieldBlue = Mth.m_14036_(blue, 0.0F, 1.0F);
        grayRecipients.clear();
        syncGrayRecipients();
        broadcastToAll();
    }

    /**
     * Works out which players are currently inside the field. New arrivals get the current tint,
     * and players who dropped out get a neutral all-1.0 packet. When no field exists, next stays
     * empty, so every earlier recipient is reset.
     */
    private static void syncGrayRecipients() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // The snapshot is needed because grayRecipients is replaced at the end, and it decides who
        // counts as a new arrival.
        Set<UUID> previous = new HashSet<>(grayRecipients);
        Set<UUID> next = new HashSet<>();
        if (fieldDimension != null && fieldCenter != null && fieldRadius > 0.0D) {
            ServerLevel level = server.m_129880_(fieldDimension);
            if (level != null) {
                // Comparing squared values avoids a square root; a player exactly on the boundary
                // counts as inside.
                double radiusSq = fieldRadius * fieldRadius;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_20182_().m_82557_(fieldCenter) <= radiusSq) {
                        UUID uuid = player.m_20148_();
                        next.add(uuid);
                        if (!previous.contains(uuid)) {
                            ChronoNetwork.sendToPlayer(new GrayScalePacket(graySaturation, grayRed, grayGreen, grayBlue), player);
                        }
                    }
                }
            }
        }

        for (UUID uuid : new HashSet<>(grayRecipients)) {
            if (next.contains(uuid)) {
                continue;
            }
            // Players who left but are now offline get no packet, yet they are still dropped from
            // the set when it is replaced below.
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) {
                ChronoNetwork.sendToPlayer(new GrayScalePacket(1.0F, 1.0F, 1.0F, 1.0F), player);
            }
        }
        grayRecipients.clear();
        grayRecipients.addAll(next);
    }

    /**
     * Moves the field with its caster on each call and drops the field once the caster is gone or
     * has none of the ability tags. Recipients are resynced on every call, but a full broadcast
     * happens only when the dimension, position or radius has actually changed.
     */
    public static void tickActiveField(@Nullable MinecraftServer server) {
        if (server == null || fieldCasterUuid == null) {
            return;
        }

        ServerPlayer caster = server.m_6846_().m_11259_(fieldCasterUuid);
        if (caster == null || !isFieldAbilityActive(caster)) {
            // A null caster here always leads to a reset, because resetField returns early only
            // for a non-null player who is not the caster.
            resetField(caster);
            return;
        }

        ResourceKey<Level> nextDimension = caster.m_9236_().m_46472_();
        Vec3 nextCenter = caster.m_20182_();
        double nextRadius = resolveFieldRadius(caster);
        // samePosition treats squared distances under 0.01 as unchanged, so the field moves only
        // after the caster travels about 0.1 blocks, and the radius must differ by more than 0.01.
        boolean changed = !nextDimension.equals(fieldDimension)
                || !samePosition(nextCenter, fieldCenter)
                || Math.abs(nextRadius - fieldRadius) > 0.01D;

        fieldDimension = nextDimension;
        fieldCenter = nextCenter;
        fieldRadius = nextRadius;
        syncGrayRecipients();
        if (changed) {
            broadcastToAll();
        }
    }

    private static boolean isFieldAbilityActive(ServerPlayer caster) {
        Set<String> tags = caster.m_19880_();
        return tags.contains("slow_time_now")
                || tags.contains("accelerate_time_now")
                || tags.contains("stop_time_now");
    }

    /**
     * Ignores a reset requested for a player who is not the current caster. A null caster always
     * resets.
     */
    private static void resetField(@Nullable ServerPlayer caster) {
        if (caster != null && fieldCasterUuid != null && !fieldCasterUuid.equals(caster.m_20148_())) {
            return;
        }

        serverTickrate = DEFAULT_TICKRATE;
        serverPaused = false;
        fieldCasterUuid = null;
        fieldDimension = null;
        fieldCenter = null;
        fieldRadius = 0.0D;
        serverFieldRed = serverFieldGreen = serverFieldBlue = 1.0F;
        // This must come after the field is cleared: syncGrayRecipients then sees no field and
        // sends neutral packets to all earlier recipients.
        syncGrayRecipients();
        tickAccumulator.clear();
        extraTickQueue.clear();
        broadcastToAll();
    }

    @Nullable
    public static ResourceKey<Level> getFieldDimension() {
        return fieldDimension;
    }

    @Nullable
    public static Vec3 getFieldCenter() {
        return fieldCenter;
    }

    @Nullable
    public static ResourceKey<Level> getClientFieldDimension() {
        return clientFieldDimension;
    }

    @Nullable
    public static Vec3 getClientFieldCenter() {
        return clientFieldCenter;
    }

    public static double getClientFieldRadius() {
        return clientFieldRadius;
    }

    public static float getClientFieldRed() {
        return clientFieldRed;
    }

    public static float getClientFieldGreen() {
        return clientFieldGreen;
    }

    public static float getClientFieldBlue() {
        return clientFieldBlue;
    }

    /**
     * With no caster, updateField stores the rate but leaves the center null and the radius zero,
     * so isInsideField is false everywhere until a caster is supplied.
     */
    public static void setServerTickrate(float tickrate) {
        setServerTickrate(tickrate, null);
    }

    public static void setServerTickrate(float tickrate, @Nullable ServerPlayer caster) {
        // For example, 0 becomes 0.0001 and 5000 becomes 1000.
        float clamped = Math.max(MIN_EFFECTIVE_TICKRATE, Math.min(MAX_TICKRATE, tickrate));
        updateField(caster, clamped, serverPaused);
    }

    public static void setServerPaused(boolean paused) {
        setServerPaused(paused, null);
    }

    /**
     * Keeps the current rate and changes only the pause flag and the field geometry.
     */
    public static void setServerPaused(boolean paused, @Nullable ServerPlayer caster) {
        updateField(caster, serverTickrate, paused);
    }

    /**
     * Returning to 20 within 0.0001 while unpaused counts as a reset and clears the caster and
     * geometry; any other rate or a pause places the field around the caster. Nothing is sent when
     * no value has changed.
     */
    private static void updateField(@Nullable ServerPlayer caster, float tickrate, boolean paused) {
        boolean reset = Math.abs(tickrate - DEFAULT_TICKRATE) < MIN_EFFECTIVE_TICKRATE && !paused;
        UUID nextCaster = reset ? null : (caster == null ? null : caster.m_20148_());
        ResourceKey<Level> nextDimension = reset ? null : (caster == null ? null : caster.m_9236_().m_46472_());
        Vec3 nextCenter = reset ? null : (caster == null ? null : caster.m_20182_());
        double nextRadius = reset ? 0.0D : (caster == null ? 0.0D : resolveFieldRadius(caster));

        boolean changed = Math.abs(tickrate - serverTickrate) >= MIN_EFFECTIVE_TICKRATE
                || paused != serverPaused
                || !Objects.equals(fieldCasterUuid, nextCaster)
                || !Objects.equals(fieldDimension, nextDimension)
                || !samePosition(fieldCenter, nextCenter)
                || Math.abs(fieldRadius - nextRadius) > 0.01D;
        if (!changed) {
            return;
        }

        serverTickrate = tickrate;
        serverPaused = paused;
        // A new field is one that had no caster before and has one now; only that case resets the
        // tint to neutral and empties the recipient set.
        boolean newField = fieldCasterUuid == null && nextCaster != null;
        fieldCasterUuid = nextCaster;
        fieldDimension = nextDimension;
        fieldCenter = nextCenter;
        fieldRadius = nextRadius;

        if (reset) {
            serverFieldRed = serverFieldGreen = serverFieldBlue = 1.0F;
        } else if (newField) {
            graySaturation = grayRed = grayGreen = grayBlue = 1.0F;
            grayRecipients.clear();
        }
        // The old progress is cleared so that a fraction built up at the previous rate does not
        // spill into the first ticks at the new one.
        tickAccumulator.clear();
        extraTickQueue.clear();
        syncGrayRecipients();
        broadcastToAll();
    }

    /**
     * Two nulls count as the same position. Non-null positions match when their squared distance
     * is under 0.01.
     */
    private static boolean samePosition(@Nullable Vec3 first, @Nullable Vec3 second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.m_82557_(second) < 0.01D;
    }

    /**
     * Any upgrade tag fixes the radius at 64. Otherwise the charge_time score is mapped from the
     * range 0 to 100 onto radii 32 to 64: charge 50 gives progress 0.5 and a radius of 48. A
     * missing objective or a negative score gives 32, and a score of 150 is capped at 64.
     */
    private static double resolveFieldRadius(ServerPlayer caster) {
        if (caster.m_19880_().contains("Clock_Upgrade")
                || caster.m_19880_().contains("Clockwork_SelfUpgrade")
                || caster.m_19880_().contains("Clockwork_ShipUpgrade")) {
            return 64.0D;
        }

        Scoreboard scoreboard = caster.m_36329_();
        Objective objective = scoreboard.m_83477_("charge_time");
        int charge = objective == null ? 0 : scoreboard.m_83471_(caster.m_6302_(), objective).m_83400_();
        double progress = Math.max(0.0D, Math.min(1.0D, charge / 100.0D));
        return 32.0D + 32.0D * progress;
    }

    /**
     * Broadcasts only when the UUID was not already present; null is ignored.
     */
    public static void addWhitelist(UUID uuid) {
        if (uuid == null) return;
        if (serverWhitelist.add(uuid)) {
            broadcastToAll();
        }
    }

    public static void removeWhitelist(UUID uuid) {
        if (uuid == null) return;
        if (serverWhitelist.remove(uuid)) {
            // The glow stays while the UUID is still whitelisted through a power. Any throwable
            // from clearing the glow is swallowed, so the broadcast still happens.
            if (!chronosapienWhitelist.contains(uuid)) {
                try {
                    ServerEvents.clearWhitelistGlowForUuid(uuid);
                } catch (Throwable ignored) {
                }
            }
            broadcastToAll();
        }
    }

    public static void clearWhitelist() {
        if (!serverWhitelist.isEmpty()) {
            // The snapshot is taken before clearing so the loop still knows whose glow to remove.
            Set<UUID> removed = new HashSet<>(serverWhitelist);
            serverWhitelist.clear();
            for (UUID uuid : removed) {
                if (!chronosapienWhitelist.contains(uuid)) {
                    try {
                        ServerEvents.clearWhitelistGlowForUuid(uuid);
                    } catch (Throwable ignored) {
                    }
                }
            }
            broadcastToAll();
        }
    }

    public static boolean isWhitelistedServer(UUID uuid) {
        return uuid != null && (serverWhitelist.contains(uuid) || chronosapienWhitelist.contains(uuid));
    }

    /**
     * Builds a new set on each call, so callers and packets never hold the live whitelist sets.
     */
    private static Set<UUID> effectiveServerWhitelist() {
        Set<UUID> effective = new HashSet<>(serverWhitelist);
        effective.addAll(chronosapienWhitelist);
        return effective;
    }

    public static Set<UUID> getServerWhitelist() {
        return Collections.unmodifiableSet(effectiveServerWhitelist());
    }

    public static int getServerWhitelistSize() {
        return effectiveServerWhitelist().size();
    }

    private static void broadcastToAll() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendToPlayer(player);
        }
    }

    /**
     * A player outside the field is sent 20 and unpaused, yet every packet still carries the full
     * field geometry, whitelist, freeze targets and colors. The state sent is recorded for
     * refreshPlayerStates.
     */
    public static void sendToPlayer(@Nullable ServerPlayer player) {
        if (player == null) return;
        boolean affected = isInsideField(player);
        float playerTickrate = affected ? serverTickrate : DEFAULT_TICKRATE;
        boolean playerPaused = affected && serverPaused;
        lastSentClientState.put(player.m_20148_(), new ClientFieldState(playerTickrate, playerPaused));
        ChronoNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncTickratePacket(
                        playerTickrate,
                        playerPaused,
                        effectiveServerWhitelist(),
                        new HashSet<>(serverFreezeTargets),
                        fieldDimension,
                        fieldCenter,
                        fieldRadius,
                        serverFieldRed,
                        serverFieldGreen,
                        serverFieldBlue
                )
        );
    }

    public static boolean isInsideField(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        return isInsideField(entity.m_9236_(), entity.m_20182_());
    }

    public static boolean isInsideField(@Nullable Level level, @Nullable BlockPos pos) {
        if (pos == null) {
            return false;
        }
        return isInsideField(level, Vec3.m_82512_(pos));
    }

    /**
     * The checks return false when the level or position is null, when there is no field, when the
     * dimension differs, or when the squared distance exceeds radius squared.
     */
    public static boolean isInsideField(@Nullable Level level, @Nullable Vec3 pos) {
        if (level == null || pos == null || fieldCenter == null || fieldDimension == null || fieldRadius <= 0.0D) {
            return false;
        }
        if (!fieldDimension.equals(level.m_46472_())) {
            return false;
        }
        return fieldCenter.m_82557_(pos) <= fieldRadius * fieldRadius;
    }

    /**
     * The whitelist refresh runs before the early return, so powers are tracked even when no field
     * exists. A player is resent state only when their expected rate or pause differs from what
     * they last received; for example, walking into a field at rate 10 turns an expected 20 into
     * 10 and triggers a send.
     */
    public static void refreshPlayerStates(MinecraftServer server) {
        if (server == null) {
            return;
        }
        refreshChronosapienWhitelist(server);
        if (fieldCenter == null || fieldDimension == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean affected = isInsideField(player);
            float expectedRate = affected ? serverTickrate : DEFAULT_TICKRATE;
            boolean expectedPaused = affected && serverPaused;
            ClientFieldState previous = lastSentClientState.get(player.m_20148_());
            if (previous == null
                    || Math.abs(previous.tickrate() - expectedRate) >= MIN_EFFECTIVE_TICKRATE
                    || previous.paused() != expectedPaused) {
                sendToPlayer(player);
            }
        }
    }

    /**
     * Only players who are online are scanned, so a chronosapien who logs off leaves this set at
     * the next rebuild.
     */
    private static void refreshChronosapienWhitelist(MinecraftServer server) {
        if (server.m_129921_() % POWER_WHITELIST_REFRESH_INTERVAL != 0) {
            return;
        }
        Set<UUID> next = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                    || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade")) {
                next.add(player.m_20148_());
            }
        }
        // Equal sizes plus containsAll means the sets are identical, so nothing is cleared and
        // nothing is broadcast.
        if (chronosapienWhitelist.size() == next.size()
                && chronosapienWhitelist.containsAll(next)) {
            return;
        }

        Set<UUID> removed = new HashSet<>(chronosapienWhitelist);
        removed.removeAll(next);
        chronosapienWhitelist.clear();
        chronosapienWhitelist.addAll(next);

        // Players who lost the power keep their glow if they are still on the manual whitelist.
        for (UUID uuid : removed) {
            if (!serverWhitelist.contains(uuid)) {
                try {
                    ServerEvents.clearWhitelistGlowForUuid(uuid);
                } catch (Throwable ignored) {
                }
            }
        }
        broadcastToAll();
    }

    /**
     * Works like the server check, but against the field copy received from the server.
     */
    private static boolean isInsideClientField(@Nullable Level level, @Nullable Vec3 pos) {
        if (level == null || pos == null || clientFieldCenter == null || clientFieldDimension == null || clientFieldRadius <= 0.0D) {
            return false;
        }
        return clientFieldDimension.equals(level.m_46472_())
                && clientFieldCenter.m_82557_(pos) <= clientFieldRadius * clientFieldRadius;
    }

    /**
     * Looks only at server state.
     */
    public static boolean isPausedAt(@Nullable Level level, @Nullable BlockPos pos) {
        return serverPaused && isInsideField(level, pos);
    }

    /**
     * A null snapshot counts as empty, which clears every target; a broadcast happens only when
     * the contents differ.
     */
    public static void updateServerFreezeTargets(Set<UUID> snapshot) {
        Set<UUID> next = snapshot == null ? Collections.emptySet() : snapshot;
        if (serverFreezeTargets.size() == next.size() && serverFreezeTargets.containsAll(next)) {
            return;
        }
        serverFreezeTargets.clear();
        serverFreezeTargets.addAll(next);
        broadcastToAll();
    }

    public static boolean isFreezeTargetServer(@Nullable UUID uuid) {
        return uuid != null && serverFreezeTargets.contains(uuid);
    }

    public static boolean isFreezeTargetClient(@Nullable UUID uuid) {
        return uuid != null && clientFreezeTargets.contains(uuid);
    }

    /**
     * When the level is null or level.f_46443_ is set, only the synced client set is consulted.
     * The server side also counts any entity carrying the "FreezeTime" tag.
     */
    public static boolean isFreezeTarget(@Nullable Entity entity) {
        if (entity == null) return false;
        Level level = entity.m_9236_();
        if (level == null || level.f_46443_) {
            return isFreezeTargetClient(entity.m_20148_());
        }
        return entity.m_19880_().contains("FreezeTime") || isFreezeTargetServer(entity.m_20148_());
    }

    public static boolean hasAnyFreezeTargetClient() {
        return !clientFreezeTargets.isEmpty();
    }

    public static boolean hasAnyFreezeTargetServer() {
        return !serverFreezeTargets.isEmpty();
    }

    public static float getClientTickrate() {
        return clientTickrate;
    }

    public static boolean isClientPaused() {
        return clientPaused;
    }

    public static boolean isWhitelistedClient(UUID uuid) {
        return uuid != null && clientWhitelist.contains(uuid);
    }

    public static Set<UUID> getClientWhitelist() {
        return Collections.unmodifiableSet(clientWhitelist);
    }

    /**
     * The rate gets the same clamp as on the server. The sets are copied into unmodifiable sets so
     * that later changes to the packet's collections cannot reach this state. A negative radius
     * becomes 0, which turns the client field off.
     */
    public static void applyClientState(float tickrate, boolean paused, Set<UUID> whitelist, Set<UUID> freezeTargets,
                                        @Nullable ResourceKey<Level> dimension, @Nullable Vec3 center,
                                        double radius, float red, float green, float blue) {
        float clamped = Math.max(MIN_EFFECTIVE_TICKRATE, Math.min(MAX_TICKRATE, tickrate));
        clientTickrate = clamped;
        clientPaused = paused;
        clientWhitelist = whitelist == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(whitelist));
        clientFreezeTargets = freezeTargets == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(freezeTargets));
        clientFieldDimension = dimension;
        clientFieldCenter = center;
        clientFieldRadius = Math.max(0.0D, radius);
        clientFieldRed = Mth.m_14036_(red, 0.0F, 1.0F);
        clientFieldGreen = Mth.m_14036_(green, 0.0F, 1.0F);
        clientFieldBlue = Mth.m_14036_(blue, 0.0F, 1.0F);
    }

    /**
     * Replaces only the freeze targets by passing every other current client value back through
     * applyClientState.
     */
    public static void applyClientFreezeTargets(Set<UUID> freezeTargets) {
        applyClientState(clientTickrate, clientPaused, clientWhitelist, freezeTargets, clientFieldDimension, clientFieldCenter, clientFieldRadius,
                clientFieldRed, clientFieldGreen, clientFieldBlue);
    }

    /**
     * A null entity counts as immune, so getTickrateFor(null) returns the default rate.
     */
    public static boolean isImmuneEntity(@Nullable Entity entity) {
        if (entity == null) return true;
        if (isPalladiumEphemeralEntity(entity)) return true;
        return isWhitelisted(entity);
    }

    /**
     * An entity type is ephemeral when EntityType.m_20613_ gives a key whose m_135827_() is
     * "palladium" and whose path is "effect" or "custom_projectile". A throwable during the check
     * leaves the result false, and that false is cached as well.
     */
    private static boolean isPalladiumEphemeralEntity(Entity entity) {
        EntityType<?> type = entity.m_6095_();
        Boolean cached = palladiumEphemeralTypeCache.get(type);
        if (cached != null) {
            return cached;
        }

        boolean resolved = false;
        try {
            ResourceLocation key = EntityType.m_20613_(type);
            if (key != null
                    && "palladium".equals(key.m_135827_())) {
                String path = key.m_135815_();
                if ("effect".equals(path) || "custom_projectile".equals(path)) {
                    resolved = true;
                }
            }
        } catch (Throwable ignored) {
        }
        palladiumEphemeralTypeCache.put(type, resolved);
        return resolved;
    }

    public static boolean isWhitelisted(@Nullable Entity entity) {
        if (entity == null) return false;
        UUID id = entity.m_20148_();
        Level level = entity.m_9236_();
        // level.f_46443_ picks the synced client whitelist; a null level falls through to the
        // server sets.
        if (level != null && level.f_46443_) {
            return isWhitelistedClient(id);
        }
        return isWhitelistedServer(id);
    }

    /**
     * Freeze targets count as paused even when whitelisted. This method does not check immunity,
     * so shouldTickThisFrame tests immunity before it asks about pause.
     */
    public static boolean isPausedFor(@Nullable Entity entity) {
        if (entity == null) return false;
        if (isFreezeTarget(entity)) return true;
        Level level = entity.m_9236_();
        if (level != null && level.f_46443_) {
            return clientPaused && isInsideClientField(level, entity.m_20182_());
        }
        return serverPaused && isInsideField(entity);
    }

    /**
     * Immune entities always get 20, and the field's rate applies only inside the field for the
     * side being asked.
     */
    public static float getTickrateFor(@Nullable Entity entity) {
        if (isImmuneEntity(entity)) return DEFAULT_TICKRATE;
        Level level = entity == null ? null : entity.m_9236_();
        if (level != null && level.f_46443_) {
            return isInsideClientField(level, entity.m_20182_()) ? clientTickrate : DEFAULT_TICKRATE;
        }
        return isInsideField(entity) ? serverTickrate : DEFAULT_TICKRATE;
    }

    /**
     * The checks run in a fixed order: freeze, immune, paused, then rate. Below 20, each call adds
     * rate/20 to the accumulator and ticks once it reaches 1; rate 5 adds 0.25, so the entity
     * ticks on every fourth call. Above 20, the method always returns true and queues extra ticks;
     * rate 50 gives 2.5, whole 2 and frac 0.5, so the extra ticks alternate between 1 and 2, an
     * average of 2.5 ticks per call.
     */
    public static boolean shouldTickThisFrame(@Nullable Entity entity) {
        if (entity == null) return true;
        if (isFreezeTarget(entity)) {
            // A frozen entity loses any extra ticks it had queued, so popExtraTicks cannot run
            // them once it is released.
            extraTickQueue.remove(entity.m_20148_());
            chrono$diagBump(false, false, false, true);
            return false;
        }
        if (isImmuneEntity(entity)) { chrono$diagBump(false, false, true, false); return true; }
        if (isPausedFor(entity)) { chrono$diagBump(false, false, false, true); return false; }

        Level level = entity.m_9236_();
        boolean clientSide = level != null && level.f_46443_;
        float rate = getTickrateFor(entity);
        // At the default rate the accumulators are never touched, and any earlier fraction remains
        // for a later rate change to clear.
        if (Math.abs(rate - DEFAULT_TICKRATE) < MIN_EFFECTIVE_TICKRATE) {
            chrono$diagBump(false, false, false, false);
            return true;
        }
        UUID id = entity.m_20148_();
        ConcurrentHashMap<UUID, Float> accumulators = clientSide ? clientTickAccumulator : tickAccumulator;
        if (rate < DEFAULT_TICKRATE) {
            float acc = accumulators.getOrDefault(id, 0.0F) + (rate / DEFAULT_TICKRATE);
            if (acc >= 1.0F) {
                accumulators.put(id, acc - 1.0F);
                chrono$diagBump(true, false, false, false);
                return true;
            }
            accumulators.put(id, acc);
            chrono$diagBump(true, true, false, false);
            return false;
        } else {
            float full = rate / DEFAULT_TICKRATE;
            int whole = (int) full;
            float frac = full - whole;
            float acc = accumulators.getOrDefault(id, 0.0F) + frac;
            // The normal tick counts as one of the whole ticks, so whole minus one are extra; at
            // rate 40 that is exactly one extra tick per call and no fraction.
            int extra = whole - 1;
            if (acc >= 1.0F) {
                extra++;
                acc -= 1.0F;
            }
            accumulators.put(id, acc);
            // An entry with zero extra ticks is removed so that hasAnyExtraTicks reports only real
            // pending work.
            if (extra > 0) extraTickQueue.put(id, extra);
            else extraTickQueue.remove(id);
            chrono$diagBump(true, false, false, false);
            return true;
        }
    }

    /**
     * Each queued count is removed as it is read, so a second call in the same frame returns 0. A
     * frozen or paused entity gets 0, and its queue entry is left in place.
     */
    public static int popExtraTicks(@Nullable Entity entity) {
        if (entity == null) return 0;
        if (isFreezeTarget(entity) || isPausedFor(entity)) return 0;
        Integer n = extraTickQueue.remove(entity.m_20148_());
        return n == null ? 0 : n;
    }

    public static boolean hasAnyExtraTicks() {
        return !extraTickQueue.isEmpty();
    }

    /**
     * Entries are keyed by UUID, so without this call they stay in all three maps after the entity
     * is gone.
     */
    public static void forgetEntity(@Nullable Entity entity) {
        if (entity == null) return;
        UUID id = entity.m_20148_();
        tickAccumulator.remove(id);
        clientTickAccumulator.remove(id);
        extraTickQueue.remove(id);
    }

    /**
     * A rate of 0.05, for example, counts as paused here even while serverPaused is false.
     */
    public static boolean isEffectivelyPausedServer() {
        return serverPaused || serverTickrate <= PAUSE_EPSILON;
    }

    public static boolean isEffectivelyPausedClient() {
        return clientPaused || clientTickrate <= PAUSE_EPSILON;
    }

    public static float getEffectiveServerTickrate() {
        return Math.max(serverTickrate, MIN_EFFECTIVE_TICKRATE);
    }

    public static float getEffectiveClientTickrate() {
        return Math.max(clientTickrate, MIN_EFFECTIVE_TICKRATE);
    }

    public static boolean isClientGameTimerScaled() {
        return clientGameTimerScaled;
    }

    public static void setClientGameTimerScaled(boolean scaled) {
        clientGameTimerScaled = scaled;
    }

    /**
     * The flag is set before the lookup, so if neither field name resolves, later calls do
     * nothing. Any throwable while setting the value is swallowed.
     */
    public static void setLivingEntityLastHurt(@Nullable LivingEntity entity, float value) {
        if (entity == null) return;
        try {
            if (!livingEntityLastHurtReflectionTried) {
                livingEntityLastHurtReflectionTried = true;
                // Dev name first, then the SRG name used in production
                try {
                    livingEntityLastHurtField = LivingEntity.class.getDeclaredField("lastHurt");
                } catch (NoSuchFieldException nsfe) {
                    try {
                        livingEntityLastHurtField = LivingEntity.class.getDeclaredField("f_20889_");
                    } catch (NoSuchFieldException ignored) {
                    }
                }
                if (livingEntityLastHurtField != null) livingEntityLastHurtField.setAccessible(true);
            }
            if (livingEntityLastHurtField != null) {
                livingEntityLastHurtField.setFloat(entity, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A call is counted once, with priority immune, then paused, then scaled, then normal; a skip
     * is counted only as a subset of the scaled calls.
     */
    private static void chrono$diagBump(boolean scaledBranch, boolean skipped, boolean immune, boolean paused) {
        if (immune) {
            diagImmune.incrementAndGet();
        } else if (paused) {
            diagPaused.incrementAndGet();
        } else if (scaledBranch) {
            diagSlowSeen.incrementAndGet();
            if (skipped) diagSlowSkip.incrementAndGet();
        } else {
            diagNormal.incrementAndGet();
        }
    }

    /**
     * getAndSet returns each counter and resets it, so every dump covers only the calls since the
     * last one. The skip counter is left out of the emptiness check because it never rises without
     * the scaled counter rising too.
     */
    public static void chrono$dumpDiag() {
        long sSeen = diagSlowSeen.getAndSet(0L);
        long sSkip = diagSlowSkip.getAndSet(0L);
        long imm = diagImmune.getAndSet(0L);
        long pau = diagPaused.getAndSet(0L);
        long nor = diagNormal.getAndSet(0L);
        if (sSeen == 0L && imm == 0L && pau == 0L && nor == 0L) return;
        LOGGER.debug("[CHRONO-DIAG] rate={} pause={} scaled_seen={} scaled_skipped={} immune={} paused_branch={} normal_branch={}",
                serverTickrate, serverPaused, sSeen, sSkip, imm, pau, nor);
    }
}
