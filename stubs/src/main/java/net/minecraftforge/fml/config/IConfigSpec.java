// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec: a config specification.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
