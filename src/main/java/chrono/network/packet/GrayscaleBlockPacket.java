/*
 * Carries one block position, its block state, a fade length and a start delay, both in ticks, to
 * clients, where handle passes them to GrayBlockEffect.add on the main thread. Both shorter
 * constructors start with no delay, and the two-argument one also uses the 40-tick fade. Every
 * path, including decode, ends in the four-argument constructor.
 */
package chrono.network.packet;

import chrono.entity.render.GrayBlockEffect;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Greys a block (and its connected structure) on the client, fades it out and hides it. The
 * server pairs every send with GrayBlockServerManager.scheduleRemove after startDelay + fade.
 */
public class GrayscaleBlockPacket {
  /** Matches the 40-tick removal the server schedules for the two-argument form. */
  private static final int DEFAULT_FADE_TICKS = 40;

  private final BlockPos pos;
  private final BlockState state;
  private final int fadeOutTicks;
  private final int startDelayTicks;

  public GrayscaleBlockPacket(BlockPos pos, BlockState state) {
    this(pos, state, DEFAULT_FADE_TICKS, 0);
  }

  public GrayscaleBlockPacket(BlockPos pos, BlockState state, int fadeOutTicks) {
    this(pos, state, fadeOutTicks, 0);
  }

  public GrayscaleBlockPacket(BlockPos pos, BlockState state, int fadeOutTicks, int startDelayTicks) {
    this.pos = pos;
    this.state = state;
    // Negative ticks become 0, so a fade of -5 with a delay of 10 is stored as 0 and 10; decode
    // builds through this constructor too, so received values are clamped again.
    this.fadeOutTicks = Math.max(0, fadeOutTicks);
    this.startDelayTicks = Math.max(0, startDelayTicks);
  }

  public static void encode(GrayscaleBlockPacket msg, FriendlyByteBuf buffer) {
    buffer.m_130064_(msg.pos);
    // The state travels as a single int from Block.m_49956_ and comes back through Block.m_49803_
    // in decode, so the numbering has to agree on both sides.
    buffer.m_130130_(Block.m_49956_(msg.state));
    buffer.m_130130_(msg.fadeOutTicks);
    buffer.m_130130_(msg.startDelayTicks);
  }

  public static GrayscaleBlockPacket decode(FriendlyByteBuf buffer) {
    BlockPos pos = buffer.m_130135_();
    // decode reads the fields in the order encode wrote them: position, state id, fade, then
    // delay.
    BlockState state = Block.m_49803_(buffer.m_130242_());
    int fade = buffer.m_130242_();
    int delay = buffer.m_130242_();
    return new GrayscaleBlockPacket(pos, state, fade, delay);
  }

  public static void handle(GrayscaleBlockPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        GrayBlockEffect.add(msg.pos, msg.state, msg.fadeOutTicks, msg.startDelayTicks)));
    ctx.get().setPacketHandled(true);
  }
}
