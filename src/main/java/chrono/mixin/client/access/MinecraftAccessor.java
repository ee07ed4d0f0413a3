/*
 * An @Accessor with no name takes the field name from the getter, so getTimer reads Minecraft's
 * timer field.
 */
package chrono.mixin.client.access;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Timer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link Minecraft} 的私有字段访问器，暴露客户端 {@link Timer}。
 */
@Mixin(Minecraft.class)
public interface MinecraftAccessor {

    @Accessor
    Timer getTimer();
}
