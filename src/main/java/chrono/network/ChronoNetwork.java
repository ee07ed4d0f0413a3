/*
 * Creates one SimpleChannel and registers the mod's twelve packet types on it, then offers three
 * ways to send a message from the server: to one player, to every player in a level's dimension,
 * or to players near a block. Registration gives each packet a numeric id from its place in
 * registerPackets, so both sides must register the same list in the same order. Each send helper
 * does nothing when it is given a null player, level or centre.
 */
package chrono.network;

import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.network.packet.GrayScalePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.network.packet.HurtSoundSyncPacket;
import chrono.network.packet.SuppressHealthFeedbackPacket;
import chrono.network.packet.SyncGlowColorPacket;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.network.packet.SyncTickratePacket;
import chrono.network.packet.TimeBombActionPacket;
import chrono.network.packet.TimeRebornCooldownPacket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's single network channel, "chrono:main", and small send helpers. Client and server must
 * both run protocol "1".
 */
public final class ChronoNetwork {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both version checks compare the other side's version string with "1" using equals, so a peer
     * that reports any other string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("chrono", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    /**
     * Stays true after the first registerPackets call, so later calls return early instead of
     * registering the same ids again.
     */
    private static boolean registered = false;

    private ChronoNetwork() {}

    /**
     * Registers every packet once; ids follow the order below and must match on both sides.
     */
    public static void registerPackets() {
        if (registered) return;
        // The flag is set before any registerMessage call, so a call made while registration is
        // under way also returns early.
        registered = true;
        // The id is post-incremented on each call, so HurtSoundSyncPacket gets 0 and
        // GrayscaleBlockPacket gets 11; inserting a packet mid-list shifts the id of every packet
        // after it.
        int id = 0;
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);

        CHANNEL.registerMessage(id++, HurtSoundSyncPacket.class, HurtSoundSyncPacket::encode, HurtSoundSyncPacket::decode, HurtSoundSyncPacket::handle, toClient);
        CHANNEL.registerMessage(id++, SuppressHealthFeedbackPacket.class, SuppressHealthFeedbackPacket::encode, SuppressHealthFeedbackPacket::decode, SuppressHealthFeedbackPacket::handle, toClient);
        // SyncGlowColorPacket and TimeBombActionPacket are the two packets registered toServer;
        // the other ten are sent only toward clients.
        CHANNEL.registerMessage(id++, SyncGlowColorPacket.class, SyncGlowColorPacket::encode, SyncGlowColorPacket::decode, SyncGlowColorPacket::handle, toServer);
        CHANNEL.registerMessage(id++, SyncKeyPositionsPacket.class, SyncKeyPositionsPacket::encode, SyncKeyPositionsPacket::decode, SyncKeyPositionsPacket::handle, toClient);
        CHANNEL.registerMessage(id++, SyncTickratePacket.class, SyncTickratePacket::encode, SyncTickratePacket::decode, SyncTickratePacket::handle, toClient);
        CHANNEL.registerMessage(id++, TimeBombActionPacket.class, TimeBombActionPacket::encode, TimeBombActionPacket::decode, TimeBombActionPacket::handle, toServer);
        CHANNEL.registerMessage(id++, TimeRebornCooldownPacket.class, TimeRebornCooldownPacket::encode, TimeRebornCooldownPacket::decode, TimeRebornCooldownPacket::handle, toClient);
        CHANNEL.registerMessage(id++, CameraShakePacket.class, CameraShakePacket::encode, CameraShakePacket::decode, CameraShakePacket::handle, toClient);
        CHANNEL.registerMessage(id++, ChronoImpactPulsePacket.class, ChronoImpactPulsePacket::encode, ChronoImpactPulsePacket::decode, ChronoImpactPulsePacket::handle, toClient);
        CHANNEL.registerMessage(id++, ExoSkullCollapsePacket.class, ExoSkullCollapsePacket::encode, ExoSkullCollapsePacket::decode, ExoSkullCollapsePacket::handle, toClient);
        CHANNEL.registerMessage(id++, GrayScalePacket.class, GrayScalePacket::encode, GrayScalePacket::decode, GrayScalePacket::handle, toClient);
        CHANNEL.registerMessage(id++, GrayscaleBlockPacket.class, GrayscaleBlockPacket::encode, GrayscaleBlockPacket::decode, GrayscaleBlockPacket::handle, toClient);
    }

    public static <MSG> void sendToPlayer(MSG msg, ServerPlayer player) {
        if (player == null) return;
        // The supplier captures the non-null player, and PacketDistributor.PLAYER delivers the
        // message to that one connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Every player currently in the given level.
     */
    public static <MSG> void sendToAllClients(MSG msg, ServerLevel level) {
        if (level == null) return;
        // The dimension key comes from level::m_46472_ and is read when the distributor resolves
        // the target.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), msg);
    }

    /**
     * Players in the level within radius blocks of the centre of the given block.
     */
    public static <MSG> void sendToNearbyPlayers(MSG msg, ServerLevel level, BlockPos center, double radius) {
        if (level == null || center == null) return;
        // Adding 0.5 to each coordinate targets the middle of the block; for example, a centre of
        // 10, 64, -3 gives the point 10.5, 64.5, -2.5, and radius is measured in blocks from that
        // point within the same dimension.
        PacketDistributor.TargetPoint point = new PacketDistributor.TargetPoint(
                center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D,
                radius, level.m_46472_());
        CHANNEL.send(PacketDistributor.NEAR.with(() -> point), msg);
    }
}
