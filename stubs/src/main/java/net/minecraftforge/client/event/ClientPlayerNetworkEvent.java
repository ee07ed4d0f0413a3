// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent: client connection lifecycle.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
  public ClientPlayerNetworkEvent() {
  }

  public static class LoggingOut extends ClientPlayerNetworkEvent {
    /**
     * Carries no player or connection, unlike Forge.
     */
    public LoggingOut() {
    }
  }
}
