// Stand-in for Forge's net.minecraftforge.client.event.ScreenEvent: events about a GUI screen.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
  public static class Init extends ScreenEvent {
    public static class Post extends Init {
    }
  }
}
