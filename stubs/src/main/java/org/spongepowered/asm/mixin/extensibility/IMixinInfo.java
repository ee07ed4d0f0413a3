// Stand-in for Mixin's org.spongepowered.asm.mixin.extensibility.IMixinInfo: only what the mod uses.
package org.spongepowered.asm.mixin.extensibility;

public interface IMixinInfo {
}
