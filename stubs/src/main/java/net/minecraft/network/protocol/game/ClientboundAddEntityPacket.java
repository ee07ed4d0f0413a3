// Stand-in for Minecraft's ClientboundAddEntityPacket: tells clients to spawn an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
  private final int id;
  private final UUID uuid;
  private final double x;
  private final double y;
  private final double z;
  private final float xRot;
  private final float yRot;
  private final int data;

  public ClientboundAddEntityPacket(Entity entity) {
    this(entity, 0);
  }

  /**
   * Unlike vanilla, keeps no entity type, velocity or head rotation.
   */
  public ClientboundAddEntityPacket(Entity entity, int data) {
    this.id = entity.m_19879_();
    this.uuid = entity.m_20148_();
    this.x = entity.m_20185_();
    this.y = entity.m_20186_();
    this.z = entity.m_20189_();
    this.xRot = entity.m_146909_();
    this.yRot = entity.m_146908_();
    this.data = data;
  }
}
