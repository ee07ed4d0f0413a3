// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message written to a buffer.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
