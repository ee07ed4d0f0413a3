/*
 * Runs Runnables a given number of server ticks later, using static lists shared by every level.
 * Callers queue work with runLater. At the END phase of each server tick, every queued task counts
 * down by one, and tasks that reach zero are run and dropped. While that loop runs, a ticking flag
 * sends newly queued tasks to a side list, which is merged in afterwards, so the iterator never
 * sees the main list change.
 */
package chrono.entity.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ⏱ 通用延迟任务调度器
 * 允许按服务器 tick 延迟执行 Runnable
 */
@Mod.EventBusSubscriber
public class ChronoScheduler {

    private static final List<ScheduledTask> TASKS = new ArrayList<>();
    private static final List<ScheduledTask> PENDING_TASKS = new ArrayList<>();
    private static boolean ticking = false;
    /**
     * A delay of zero or less runs the action at once on the caller's thread and queues nothing.
     */
    public static void runLater(ServerLevel level, int delayTick, Runnable action) {
        if (delayTick <= 0) {
            // 0tick或立即执行
            action.run();
            return;
        }

        ScheduledTask task = new ScheduledTask(level, delayTick, action);

        // Tasks queued from inside a running task land here and start counting down on the
        // following tick.
        if (ticking) {
            PENDING_TASKS.add(task);
        } else {
            TASKS.add(task);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        ticking = true;
        try {
            Iterator<ScheduledTask> it = TASKS.iterator();
            while (it.hasNext()) {
                ScheduledTask task = it.next();
                // The decrement comes before the check, so a delay of 1 runs at the next
                // end-of-tick and a delay of 30 on the thirtieth.
                task.delay--;
                if (task.delay <= 0) {
                    try {
                        task.action.run();
                    } catch (Throwable t) {
                        // 记录错误但别炸服
                        t.printStackTrace();
                    }
                    // Removal follows the run whether or not it threw, so a failing task never
                    // repeats.
                    it.remove();
                }
            }
        } finally {
            ticking = false;
            // 把 ticking 期间产生的新任务并入主列表
            if (!PENDING_TASKS.isEmpty()) {
                TASKS.addAll(PENDING_TASKS);
                PENDING_TASKS.clear();
            }
        }
    }

    private static class ScheduledTask {
        int delay;
        final Runnable action;
        // level 当前未使用
        ScheduledTask(ServerLevel level, int delay, Runnable action) {
            this.delay = delay;
            this.action = action;
        }
    }
}
