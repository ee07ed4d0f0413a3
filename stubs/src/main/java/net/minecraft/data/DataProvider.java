// Stand-in for Minecraft's net.minecraft.data.DataProvider: something a data run generates.
package net.minecraft.data;

public interface DataProvider {
}
