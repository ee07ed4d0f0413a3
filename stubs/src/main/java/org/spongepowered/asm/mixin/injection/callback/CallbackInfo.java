// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo: only what the mod uses.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    public void cancel() {
        // Never throws here, unlike Mixin, which throws for an injection that is not cancellable.
        cancelled = true;
    }
}
