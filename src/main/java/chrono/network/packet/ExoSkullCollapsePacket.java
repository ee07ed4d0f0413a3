package chrono.network.packet;

import chrono.event.ExoSkullClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Plays a ground-collapse effect (debris particles plus the fracture overlay) at a block, oriented
 * by the charge direction.
 */
public class ExoSkullCollapsePacket {

  /**
   * Which particle set the client plays. The charge-collapse types take the directional burst
   * path, where heavy() picks three steps and four bursts instead of two and two.
   */
  public enum CollapseEffectType {
    CHARGE_COLLAPSE(false),
    HEAVY_CHARGE_COLLAPSE(true),
    IMPACT_CRATER(true),
    VISUAL_OVERLAY(false),
    MELEE_GROUND_SLAM(false),
    TIME_BEAST_SLAM(true),
    CHRONOSAPIEN_SLAM(true);

    private final boolean heavy;

    CollapseEffectType(boolean heavy) {
      this.heavy = heavy;
    }

    /**
     * heavy is true for HEAVY_CHARGE_COLLAPSE, IMPACT_CRATER, TIME_BEAST_SLAM and
     * CHRONOSAPIEN_SLAM.
     */
    public boolean heavy() {
      return heavy;
    }
  }

  private final BlockPos centerPos;
  private final Vec3 chargeDirection;
  private final CollapseEffectType effectType;

  /**
   * A null direction or type is replaced, so encode always has both to write. centerPos is kept
   * exactly as passed.
   */
  public ExoSkullCollapsePacket(BlockPos centerPos, Vec3 chargeDirection, CollapseEffectType effectType) {
    this.centerPos = centerPos;
    this.chargeDirection = chargeDirection == null ? Vec3.f_82478_ : chargeDirection;
    this.effectType = effectType == null ? CollapseEffectType.CHARGE_COLLAPSE : effectType;
  }

  /**
   * Position, then the three direction components, then the type. decode reads them back in the
   * same order.
   */
  public static void encode(ExoSkullCollapsePacket msg, FriendlyByteBuf buffer) {
    buffer.m_130064_(msg.centerPos);
    buffer.writeDouble(msg.chargeDirection.f_82479_);
    buffer.writeDouble(msg.chargeDirection.f_82480_);
    buffer.writeDouble(msg.chargeDirection.f_82481_);
    buffer.m_130068_(msg.effectType);
  }

  /**
   * The values go back through the constructor, so the same null fallbacks apply on the client.
   */
  public static ExoSkullCollapsePacket decode(FriendlyByteBuf buffer) {
    BlockPos pos = buffer.m_130135_();
    Vec3 dir = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    CollapseEffectType type = buffer.m_130066_(CollapseEffectType.class);
    return new ExoSkullCollapsePacket(pos, dir, type);
  }

  public static void handle(ExoSkullCollapsePacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.apply(msg)));
    ctx.get().setPacketHandled(true);
  }

  /**
   * Kept in its own class so the client level type is only resolved on the client.
   */
  private static final class ClientAccess {
    /**
     * Reached only from the client branch in handle.
     */
    static void apply(ExoSkullCollapsePacket msg) {
      // The handler returns early when the level is not a client level (or is null).
      ExoSkullClientHandler.spawnGroundCollapseParticles(Minecraft.m_91087_().f_91073_,
          msg.centerPos, msg.chargeDirection, msg.effectType);
    }
  }
}
