/*
 * Queues block removals per server level to run at a later game time. scheduleRemove records the
 * target tick, level and position in one shared static list. Each tick(level) call scans that
 * list, runs the due tasks for that level and drops them, emptying any container's slots before
 * replacing the block. clearLevel discards a level's pending tasks without running them.
 */
package chrono.time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side deferred-removal queue for Gray Time Blocks.
 */
public final class GrayBlockServerManager {

    record Task(long executeAtTick, ServerLevel level, BlockPos pos) {
    }

    private static final List<Task> TASKS = new ArrayList<>();

    private GrayBlockServerManager() {
    }

    public static void scheduleRemove(ServerLevel level, BlockPos pos, int delayTicks) {
        // The execute tick is the current game time plus the delay, e.g. time 1000 with delay 40
        // gives 1040; a delay of zero or less runs on the next tick call.
        TASKS.add(new Task(level.m_46467_() + delayTicks, level, pos.m_7949_()));
    }

    public static void tick(ServerLevel level) {
        long gt = level.m_46467_();
        // Tasks for other levels are left for that level's own tick call.
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            var task = it.next();
            if (task.level != level) continue;
            // Uses >= so a task whose time has already passed still runs once on a later tick.
            if (gt >= task.executeAtTick) {
                BlockState current = level.m_8055_(task.pos);
                if (!current.m_60795_()) {
                    BlockEntity be = level.m_7702_(task.pos);
                    // Slots are emptied before the block is replaced, so the replacement finds the
                    // container holding nothing.
                    if (be instanceof Container container) {
                        for (int i = 0; i < container.m_6643_(); i++) {
                            container.m_6836_(i, ItemStack.f_41583_);
                        }
                    }
                    level.m_7731_(task.pos, Blocks.f_50016_.m_49966_(), 3);
                }
                // The task is removed even when the block check skipped the replacement.
                it.remove();
            }
        }
    }

    public static void clearLevel(ServerLevel level) {
        TASKS.removeIf(task -> task.level == level);
    }
}
