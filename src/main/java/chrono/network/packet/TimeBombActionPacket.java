/*
 * Sent to the server to activate a TimeBombEntity at a block position with a mode number and a
 * filter string. decode reads position, int mode and string in the same order that encode writes
 * them. handle is an instance method and acts only for a sending player within reach.
 */
package chrono.network.packet;

import chrono.block.TimeBombEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TimeBombActionPacket {

  private final BlockPos pos;
  private final int mode;
  private final String filter;

  public TimeBombActionPacket(BlockPos pos, int mode, String filter) {
    this.pos = pos;
    this.mode = mode;
    this.filter = filter;
  }

  public static TimeBombActionPacket decode(FriendlyByteBuf buf) {
    return new TimeBombActionPacket(
        buf.m_130135_(),         // BlockPos
        buf.readInt(),           // mode (int)
        buf.m_130136_(32767)    // String, max 32767 chars
    );
  }

  public static void encode(TimeBombActionPacket msg, FriendlyByteBuf buf) {
    buf.m_130064_(msg.pos);
    buf.writeInt(msg.mode);
    buf.m_130070_(msg.filter);
  }

  public void handle(Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> {
      ServerPlayer player = ctx.get().getSender();
      // The sender must exist and pass canReach for pos with 1.5 as padding; otherwise the request
      // is dropped without any reply.
      if (player != null && player.canReach(pos, 1.5D)) {
        ServerLevel level = player.m_284548_();
        BlockEntity be = level.m_7702_(pos);
        // Only a TimeBombEntity at that position is activated, with the result of m_20148_ plus
        // mode and filter. Any other block entity, or none, is ignored.
        if (be instanceof TimeBombEntity timeBomb) {
          timeBomb.activate(player.m_20148_(), mode, filter);
        }
      }
    });
    ctx.get().setPacketHandled(true);
  }
}
