package chrono.mixin.common;

import chrono.time.BlockBornEntityTracker;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds every server-side block change to {@link BlockBornEntityTracker}, so blocks cleared by a
 * plain set-block (golem and wither building) are known as the sources of the mob that appears.
 */
@Mixin(value = Level.class, priority = 1100)
public abstract class LevelSetBlockConsumptionMixin {

    /** Old states of the set-block calls in progress; a set-block can run inside another. */
    @Unique
    private final Deque<BlockState> chrono$oldStates = new ArrayDeque<>();

    /**
     * The push happens at HEAD, while the old state can still be read. The RETURN hook below pops
     * it, so the two hooks must stay paired one to one.
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"))
    private void chrono$readOldState(BlockPos pos, BlockState state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // Push and pop use the same check, so the deque stays balanced for server levels. Client
        // levels never touch it.
        if ((Object) this instanceof ServerLevel self) {
            chrono$oldStates.push(self.m_8055_(pos));
        }
    }

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("RETURN"))
    private void chrono$recordConsumption(BlockPos pos, BlockState state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof ServerLevel self) {
            // This pops even when the call reports no change. Otherwise a nested set-block would
            // leave its entry behind for the outer call to pop.
            BlockState oldState = chrono$oldStates.pop();
            // Only a change that actually took place is reported as consumption. The old state and
            // the new state are passed on as a pair.
            if (cir.getReturnValue()) {
                BlockBornEntityTracker.recordBlockConsumption(self, pos, oldState, state);
            }
        }
    }
}
