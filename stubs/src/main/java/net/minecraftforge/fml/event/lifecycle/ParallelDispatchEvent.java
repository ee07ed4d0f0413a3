// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: setup event with main-thread work.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
  public ParallelDispatchEvent() {
  }

  // The stand-in dispatches on one thread, so queued work runs at once.
  public CompletableFuture<Void> enqueueWork(Runnable work) {
    work.run();
    return CompletableFuture.completedFuture(null);
  }
}
