/*
 * Reads a Particle's current x, y and z and writes its xo, yo and zo. For example, calling setXOld
 * with the value from getX leaves the particle's current and previous x equal.
 */
package chrono.mixin.client.access;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link Particle} 当前位置的读取器与上一 tick 位置的写入器。
 */
@Mixin(Particle.class)
public interface ParticlePositionAccessor {

    @Accessor("x")
    double chrono$getX();

    @Accessor("y")
    double chrono$getY();

    @Accessor("z")
    double chrono$getZ();

    @Accessor("xo")
    void chrono$setXOld(double value);

    @Accessor("yo")
    void chrono$setYOld(double value);

    @Accessor("zo")
    void chrono$setZOld(double value);
}
