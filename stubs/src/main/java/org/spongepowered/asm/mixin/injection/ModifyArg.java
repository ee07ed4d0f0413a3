// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.ModifyArg: only what the mod uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks Mixin's slice and allow elements.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifyArg {
    String[] method() default {};

    At at();

    int index() default -1;

    boolean remap() default true;

    int require() default -1;

    int expect() default 1;
}
