/*
 * Draws custom boss health bars for nearby Maltruant and time beast entities, stacked below
 * whatever vanilla boss bars are showing. The render lambda collects qualifying entities in a box
 * grown by 64 around the player. It picks a starting height from the vanilla bar count, then calls
 * drawBossBar once per boss, moving down 44 pixels each time. getVanillaBossBarRows counts entries
 * in the vanilla boss overlay's map by reflection, caching the found field in shared static state
 * after the first search.
 */
package chrono.gui;

import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public class ChronoBossBarOverlay {

    private static final ResourceLocation M_BG = new ResourceLocation("chrono", "textures/gui/bossbar/maltruant_bossbar_bg.png");
    private static final ResourceLocation M_BAR = new ResourceLocation("chrono", "textures/gui/bossbar/maltruant_bossbar.png");
    private static final ResourceLocation T_BG = new ResourceLocation("chrono", "textures/gui/bossbar/timebeast_bossbar_bg.png");
    private static final ResourceLocation T_BAR = new ResourceLocation("chrono", "textures/gui/bossbar/timebeast_bossbar.png");

    /**
     * The bar size is also passed as the full texture size, so each texture maps one to one onto a
     * 184 by 42 area.
     */
    private static final int BAR_WIDTH = 184;
    private static final int BAR_HEIGHT = 42;
    private static final int BAR_SPACING = 2;

    /**
     * Volatile, so a field stored under the lock is seen by later unlocked reads on other threads.
     */
    private static volatile Field vanillaBossEventsField = null;
    /**
     * Set once the search has run, even when no Map field was found, so a failed search is not
     * repeated every frame.
     */
    private static volatile boolean vanillaBossEventsFieldResolved = false;

    public static final IGuiOverlay render = (gui, guiGraphics, partialTick, width, height) -> {
        var mc = Minecraft.m_91087_();
        // Without a level and player there is nothing to query, so nothing is drawn.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        var level = Objects.requireNonNull(mc.f_91073_);
        var player = Objects.requireNonNull(mc.f_91074_);

        List<MaltruantEntity> maltruants = level.m_6443_(MaltruantEntity.class, player.m_20191_().m_82400_(64.0D), MaltruantEntity::canRenderBossBar);
        // Dormant time beasts get no health bar
        List<TimeBeastEntity> timeBeasts = level.m_6443_(TimeBeastEntity.class, player.m_20191_().m_82400_(64.0D), beast -> beast.canRenderBossBar() && !beast.isDormant());

        if (maltruants.isEmpty() && timeBeasts.isEmpty()) return;

        // Left edge that centres the bar: on a 384 wide screen, (384 - 184) / 2 = 100.
        int centerX = (width - BAR_WIDTH) / 2;

        // Start below any vanilla boss bars currently shown
        int vanillaRows = getVanillaBossBarRows();
        // With no vanilla bars the first custom bar sits 2 pixels from the top; otherwise it
        // clears 19 pixels per vanilla row after a 12 pixel offset, e.g. 2 rows give 12 + 38 + 2 =
        // 52.
        int currentY = (vanillaRows == 0) ? 2 : 12 + vanillaRows * 19 + BAR_SPACING;

        for (MaltruantEntity boss : maltruants) {
            drawBossBar(guiGraphics, centerX, currentY, boss.m_21223_(), boss.m_21233_(), M_BG, M_BAR);
            // Maltruant bars come first, and time beast bars continue below them from the same
            // running height.
            currentY += BAR_HEIGHT + BAR_SPACING;
        }
        for (TimeBeastEntity boss : timeBeasts) {
            drawBossBar(guiGraphics, centerX, currentY, boss.m_21223_(), boss.m_21233_(), T_BG, T_BAR);
            currentY += BAR_HEIGHT + BAR_SPACING;
        }
    };

    private static void drawBossBar(GuiGraphics guiGraphics, int x, int y, float health, float maxHealth, ResourceLocation bg, ResourceLocation bar) {
        // Clamped to 0..1 so health above maximum cannot draw past the bar's width.
        float progress = Mth.m_14036_(health / maxHealth, 0.0f, 1.0f);
        // Truncates toward zero: 50 of 200 health gives 0.25 and 46 pixels.
        int filledWidth = (int) (BAR_WIDTH * progress);
        guiGraphics.m_280163_(bg, x, y, 0.0F, 0.0F, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        // Drawn over the background with the same texture size, so the bar is cropped to
        // filledWidth from its left edge rather than squeezed.
        guiGraphics.m_280163_(bar, x, y, 0.0F, 0.0F, filledWidth, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
    }

    private static int getVanillaBossBarRows() {
        var mc = Minecraft.m_91087_();
        Object bossOverlay = null;
        try {
            // Any failure reaching the vanilla boss overlay counts as zero rows.
            bossOverlay = mc.f_91065_.m_93090_();
        } catch (Exception ignored) {}
        if (bossOverlay == null) return 0;

        // Look up the overlay's boss event map once, by type
        Field field = vanillaBossEventsField;
        // Double-checked locking: only the first caller searches, and later calls use the cached
        // field without taking the lock.
        if (field == null && !vanillaBossEventsFieldResolved) {
            synchronized (ChronoBossBarOverlay.class) {
                if (!vanillaBossEventsFieldResolved) {
                    try {
                        for (Field candidate : bossOverlay.getClass().getDeclaredFields()) {
                            // The first declared field whose type is exactly Map is taken; a field
                            // declared as a Map subtype would not match.
                            if (candidate.getType().equals(Map.class)) {
                                candidate.setAccessible(true);
                                vanillaBossEventsField = candidate;
                                break;
                            }
                        }
                    } catch (Exception ignored) {}
                    vanillaBossEventsFieldResolved = true;
                }
                field = vanillaBossEventsField;
            }
        }
        if (field == null) return 0;

        try {
            Map<?, ?> map = (Map<?, ?>) field.get(bossOverlay);
            // One row per map entry; a null map or a failed read gives 0.
            return map == null ? 0 : map.size();
        } catch (Exception ignored) {
            return 0;
        }
    }
}
