// Stand-in for Forge's net.minecraftforge.common.IPlantable: something that can be planted on a block.
package net.minecraftforge.common;

public interface IPlantable {
}
