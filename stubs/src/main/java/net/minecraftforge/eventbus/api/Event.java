// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: base of all bus events, with cancel and result state.
package net.minecraftforge.eventbus.api;

public class Event {
  public enum Result { DENY, DEFAULT, ALLOW }

  private boolean canceled;
  private Result result = Result.DEFAULT;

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

  public boolean hasResult() {
    return getClass().isAnnotationPresent(HasResult.class);
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result value) {
    result = value;
  }
}
