/*
 * Checks all online players once every 20 server ticks, at the start of the tick. Any player whose
 * tag set contains "Remove" has the tag cleared, a red broadcast names them to everyone, and they
 * are disconnected with a green reason message. Matching players are gathered first and only acted
 * on after the scan finishes.
 */
package chrono.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class PlayerTimelineHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        if (event.phase != TickEvent.Phase.START) return;

        MinecraftServer server = event.getServer();

        // The modulo on the server tick count limits the scan to one tick in every 20.
        if (server.m_129921_() % 20 != 0) return;

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) return;

        // Collecting matches before disconnecting avoids changing the live player list while it is
        // being iterated.
        List<ServerPlayer> toKick = new ArrayList<>();

        for (ServerPlayer player : players) {
            if (player.m_19880_().contains("Remove")) {
                toKick.add(player);
            }
        }

        for (ServerPlayer player : toKick) {
            executeTimelineRemoval(server, player);
        }
    }

    private static void executeTimelineRemoval(MinecraftServer server, ServerPlayer player) {

        // Dropping the tag first means the player is not picked up again by a later scan before
        // the disconnect takes effect.
        player.m_20137_("Remove");

        // The leading § codes are Minecraft formatting codes, green for the kick reason and red
        // for the broadcast.
        Component kickReason = Component.m_237113_("§aYou return real life timeline :D");
        Component broadcastMsg = Component.m_237113_("§cPlayer " + player.m_6302_() + " has been removed from MC timeline.");

        server.m_6846_().m_240416_(broadcastMsg, false);
        player.f_8906_.m_9942_(kickReason);
    }

}
