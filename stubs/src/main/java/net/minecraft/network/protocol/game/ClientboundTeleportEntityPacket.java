// Stand-in for Minecraft's ClientboundTeleportEntityPacket: an entity's new position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
  private final int id;
  private final double x;
  private final double y;
  private final double z;
  private final byte yRot;
  private final byte xRot;
  private final boolean onGround;

  public ClientboundTeleportEntityPacket(Entity entity) {
    this.id = entity.m_19879_();
    this.x = entity.m_20185_();
    this.y = entity.m_20186_();
    this.z = entity.m_20189_();
    this.yRot = (byte) ((int) (entity.m_146908_() * 256.0F / 360.0F));
    this.xRot = (byte) ((int) (entity.m_146909_() * 256.0F / 360.0F));
    this.onGround = entity.m_20096_();
  }
}
