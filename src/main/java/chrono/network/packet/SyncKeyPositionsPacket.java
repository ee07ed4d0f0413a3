/*
 * Syncs up to six block positions and five triggered flags to the receiver, which passes both to
 * KeyLocationManager.updateFromPacket on the main thread. The wire layout has fixed counts: six
 * slots of presence flag plus optional position, then five booleans, so encode and decode must
 * agree on them.
 */
package chrono.network.packet;

import chrono.world.KeyLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncKeyPositionsPacket {
  private final List<BlockPos> positions;
  private final boolean[] triggeredStates;

  public SyncKeyPositionsPacket(List<BlockPos> positions, boolean[] triggeredStates) {
    this.positions = positions;
    this.triggeredStates = triggeredStates;
  }

  public static void encode(SyncKeyPositionsPacket msg, FriendlyByteBuf buf) {
    // Exactly six slots are written: list entries past index 5 are dropped, and missing or null
    // ones go out as a false flag, so a two-entry list still writes six flags.
    for (int i = 0; i < 6; i++) {
      BlockPos pos = i < msg.positions.size() ? msg.positions.get(i) : null;
      buf.writeBoolean(pos != null);
      if (pos != null) {
        buf.m_130064_(pos);
      }
    }
    for (int i = 0; i < 5; i++) {
      // Indices past the array's length are sent as false, and entries beyond index 4 are never
      // sent.
      buf.writeBoolean(i < msg.triggeredStates.length && msg.triggeredStates[i]);
    }
  }

  public static SyncKeyPositionsPacket decode(FriendlyByteBuf buf) {
    List<BlockPos> list = new ArrayList<>();
    // Absent slots decode as null, so the decoded list always holds six elements, nulls included.
    for (int i = 0; i < 6; i++) {
      if (buf.readBoolean()) {
        list.add(buf.m_130135_());
      } else {
        list.add(null);
      }
    }
    boolean[] triggered = new boolean[5];
    for (int i = 0; i < 5; i++) {
      triggered[i] = buf.readBoolean();
    }
    return new SyncKeyPositionsPacket(list, triggered);
  }

  public static void handle(SyncKeyPositionsPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> KeyLocationManager.updateFromPacket(msg.positions, msg.triggeredStates));
    ctx.get().setPacketHandled(true);
  }
}
