// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: network events; Context is what a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
  public static class Context {
    private final NetworkDirection direction;
    private final ServerPlayer sender;
    private final Executor mainThread;
    private boolean packetHandled;

    // sender: the player who sent a client-to-server packet, else null; mainThread runs enqueued work.
    public Context(NetworkDirection direction, ServerPlayer sender, Executor mainThread) {
      this.direction = direction;
      this.sender = sender;
      this.mainThread = mainThread;
    }

    public ServerPlayer getSender() {
      return sender;
    }

    // With no executor the work runs at once on the calling thread.
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
      if (mainThread == null) {
        runnable.run();
        return CompletableFuture.completedFuture(null);
      }
      return CompletableFuture.runAsync(runnable, mainThread);
    }

    public void setPacketHandled(boolean packetHandled) {
      this.packetHandled = packetHandled;
    }
  }
}
