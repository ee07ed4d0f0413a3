// Stand-in for Minecraft's net.minecraft.network.PacketListener: receives packets.
package net.minecraft.network;

public interface PacketListener {
}
