// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.ModifyVariable: only what the mod uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks Mixin's index, name, slice and remap elements.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifyVariable {
    String[] method() default {};

    At at();

    int ordinal() default -1;

    boolean argsOnly() default false;
}
