// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the client's copies of the server's entities,
// as the game's entity tracker keeps them: an add-entity packet makes a copy of the same type in the client level under
// the server's id and UUID; each tick the position, rotation, motion, changed synced data, health, pose and equipment
// follow; the server's removal removes the copy. Players are not mirrored (the local player is the player's client copy).
// Entity tags are not synced, as in the game.
package standin.host;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class EntityMirror {
  private final ServerLevel server;
  private final ClientLevel client;
  // Server entity -> its client copy (null when its type makes none on the client).
  private final Map<Entity, Entity> copies = new IdentityHashMap<>();

  EntityMirror(ServerLevel server, ClientLevel client) {
    this.server = server;
    this.client = client;
  }

  /** Sends what the tracker would: removals, new entities, then the changes of the tracked ones. */
  void sync() {
    List<Entity> loaded = new ArrayList<>();
    // Every loaded entity is sent each tick, unlike the game's tracker, which sends only those
    // within a player's tracking range for their type, at the type's update interval.
    for (Entity e : server.m_8583_()) if (!e.m_213877_() && e.m_9236_() == server) loaded.add(e);
    Map<Entity, Boolean> present = new IdentityHashMap<>();
    for (Entity e : loaded) present.put(e, Boolean.TRUE);
    for (Map.Entry<Entity, Entity> e : new ArrayList<>(copies.entrySet())) {
      if (present.containsKey(e.getKey())) continue;
      copies.remove(e.getKey());
      Entity copy = e.getValue();
      // ClientboundRemoveEntitiesPacket: the client discards its copy.
      if (copy != null) client.m_171642_(copy.m_19879_(), Entity.RemovalReason.DISCARDED);
    }
    for (Entity e : loaded) {
      if (e instanceof Player) continue;
      if (!copies.containsKey(e)) {
        copies.put(e, add(e));
      } else if (copies.get(e) != null) {
        update(e, copies.get(e));
      }
    }
  }

  // ClientboundAddEntityPacket (type, id, UUID, position, rotation, motion), then the non-default synced values.
  private Entity add(Entity e) {
    Entity copy = e.m_6095_().m_20615_(client);
    if (copy == null) return null;
    copy.m_20234_(e.m_19879_());
    copy.m_20084_(e.m_20148_());
    copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
    copy.m_20256_(e.m_20184_());
    List<SynchedEntityData.DataValue<?>> values = e.m_20088_().m_252804_();
    if (values != null) copy.m_20088_().m_135356_(values);
    e.m_20088_().m_135378_();
    follow(e, copy);
    client.m_104627_(e.m_19879_(), copy);
    return copy;
  }

  // One tick's changes: movement (the client lerps to the sent position), synced data, living state.
  private void update(Entity e, Entity copy) {
    copy.f_19854_ = copy.m_20185_();
    copy.f_19855_ = copy.m_20186_();
    copy.f_19856_ = copy.m_20189_();
    copy.f_19859_ = copy.m_146908_();
    copy.f_19860_ = copy.m_146909_();
    copy.m_6453_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), 3, false);
    copy.m_20256_(e.m_20184_());
    List<SynchedEntityData.DataValue<?>> values = e.m_20088_().m_135378_();
    if (values != null) copy.m_20088_().m_135356_(values);
    follow(e, copy);
  }

  // Pose, health and equipment travel as synced data and equipment packets in the game.
  private static void follow(Entity e, Entity copy) {
    copy.m_20124_(e.m_20089_());
    if (e instanceof LivingEntity le && copy instanceof LivingEntity lc) {
      lc.m_5616_(le.m_6080_());
      lc.m_5618_(le.f_20883_);
      if (lc.m_21223_() != le.m_21223_()) lc.m_21153_(le.m_21223_());
      for (EquipmentSlot slot : EquipmentSlot.values()) {
        ItemStack s = le.m_6844_(slot);
        if (!ItemStack.m_150942_(s, lc.m_6844_(slot))) lc.m_8061_(slot, s.m_41777_());
      }
    }
  }
}
