// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: base of all bus events, with cancel state.
package net.minecraftforge.eventbus.api;

/**
 * Lacks Forge's getResult and setResult.
 */
public class Event {
  private boolean canceled;

  public Event() {
  }

  public boolean isCancelable() {
    return getClass().isAnnotationPresent(Cancelable.class);
  }

  public boolean isCanceled() {
    return canceled;
  }

  public void setCanceled(boolean cancel) {
    if (!isCancelable()) {
      throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event: " + getClass().getName());
    }
    canceled = cancel;
  }
}
