// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.At: only what the mod uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();

    String target() default "";

    int opcode() default -1;

    boolean remap() default true;
}
