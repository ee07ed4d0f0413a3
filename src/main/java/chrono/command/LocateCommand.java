/*
 * Registers a locate command that reads the six Maltruant slot positions for the command's level.
 * It reports each slot with its distance from the caller, or says it is not placed. Both the
 * all-slots and single-slot forms then resend the caller's key-position packet. The all-slots form
 * returns how many slots are set; the single form returns 1 or 0.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.world.KeySavedData;
import chrono.world.KeyWorldManager;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Adds /chrono locate [part1|part2|key|gear|hex|altar], which reports where the Maltruant parts
 * and the altar are registered in the current level, and resyncs the caller's compass targets.
 */
public final class LocateCommand {
    /** Slot order used by KeySavedData and the compass. */
    private static final String[] SLOT_IDS = {"part1", "part2", "key", "gear", "hex", "altar"};
    /**
     * Display names, indexed in parallel with SLOT_IDS; both arrays must keep the same length and
     * order.
     */
    private static final String[] SLOT_NAMES = {
        "Maltruant Part I", "Maltruant Part II", "Maltruant Key", "Maltruant Gear", "Maltruant Hex", "Maltruant Altar"
    };

    private LocateCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var locate = Commands.m_82127_("locate")
            .executes(ctx -> locateAll(ctx.getSource()));
        // Adds one literal subcommand per slot id; the final copy of i keeps each lambda bound to
        // its own slot.
        for (int i = 0; i < SLOT_IDS.length; i++) {
            final int slot = i;
            locate.then(Commands.m_82127_(SLOT_IDS[i]).executes(ctx -> locateOne(ctx.getSource(), slot)));
        }
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(s -> s.m_6761_(2))
                .then(locate));
    }

    private static int locateAll(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        List<BlockPos> slots = KeyWorldManager.getSlotsAsList(level);
        KeySavedData data = KeySavedData.get(level);
        int found = 0;
        for (int i = 0; i < SLOT_IDS.length; i++) {
            final int slot = i;
            // Indexes 0..5, so the list needs at least six entries; a null entry is an unplaced
            // slot.
            BlockPos pos = slots.get(i);
            if (pos != null) found++;
            source.m_288197_(() -> describe(source, slot, pos, data), false);
        }
        syncCaller(source, level, data);
        return found;
    }

    private static int locateOne(CommandSourceStack source, int slot) {
        ServerLevel level = source.m_81372_();
        KeySavedData data = KeySavedData.get(level);
        // Reads the slot straight from KeySavedData, whereas locateAll uses KeyWorldManager's
        // list.
        BlockPos pos = data.getSlot(slot);
        source.m_288197_(() -> describe(source, slot, pos, data), false);
        syncCaller(source, level, data);
        return pos != null ? 1 : 0;
    }

    private static Component describe(CommandSourceStack source, int slot, BlockPos pos, KeySavedData data) {
        if (pos == null) {
            return Component.m_237113_(SLOT_NAMES[slot] + ": not placed").m_130940_(ChatFormatting.GRAY);
        }
        Vec3 from = source.m_81371_();
        double dx = pos.m_123341_() + 0.5D - from.f_82479_;
        double dy = pos.m_123342_() + 0.5D - from.f_82480_;
        double dz = pos.m_123343_() + 0.5D - from.f_82481_;
        // Distance is measured from the command source to the block centre and rounded: block
        // (10,64,10) seen from (0.5,64.5,0.5) gives dx 10, dy 0, dz 10, sqrt(200) ≈ 14.14, shown
        // as 14.
        long distance = Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        // Only slots 0..4 carry a triggered flag; the altar (slot 5) never shows one.
        String triggered = slot < 5 && data.isSlotTriggered(slot) ? " [triggered]" : "";
        return Component.m_237113_(SLOT_NAMES[slot] + ": " + pos.m_123344_() + " (" + distance + " blocks)" + triggered)
            .m_130940_(ChatFormatting.DARK_RED);
    }

    /**
     * Sends the caller the same key-position packet the part blocks broadcast, so its compass
     * points at the current slots.
     */
    private static void syncCaller(CommandSourceStack source, ServerLevel level, KeySavedData data) {
        // A source whose entity is not a server player gets no packet, only the chat report.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return;
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        ChronoNetwork.sendToPlayer(new SyncKeyPositionsPacket(KeyWorldManager.getSlotsAsList(level), states), player);
    }
}
