/*
 * Opens the time bomb screen for the given block position on the client.
 */
package chrono.event;

import chrono.gui.TimeBombScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * 客户端处理方法
 */
public class TimeBombClientHandler {
    
    /**
     * 打开时炸弹界面
     */
    public static void openScreen(BlockPos pos) {
        Minecraft.m_91087_().m_91152_(new TimeBombScreen(pos));
    }
}
