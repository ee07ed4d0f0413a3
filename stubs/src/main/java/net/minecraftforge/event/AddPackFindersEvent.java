// Stand-in for Forge's net.minecraftforge.event.AddPackFindersEvent: mod-bus event to add pack sources.
// A source is a Consumer<Consumer<Pack>> here (Forge's RepositorySource, absent from the stand-in Minecraft).
package net.minecraftforge.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.eventbus.api.Event;

public class AddPackFindersEvent extends Event {
  private final PackType packType;
  private final Consumer<Consumer<Consumer<Pack>>> sources;

  public AddPackFindersEvent(PackType packType, Consumer<Consumer<Consumer<Pack>>> sources) {
    this.packType = packType;
    this.sources = sources;
  }

  public void addRepositorySource(Consumer<Consumer<Pack>> source) {
    sources.accept(source);
  }

  public PackType getPackType() {
    return packType;
  }
}
