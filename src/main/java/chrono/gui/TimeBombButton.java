/*
 * A fixed 32 by 32 button that draws one of two 16 by 16 frames from a bomb icon sheet, stretched
 * to 48 by 48. It replaces the default button sound with the bomb interaction sound.
 */
package chrono.gui;

import chrono.sound.SoundsRegistry;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class TimeBombButton extends Button {
    private static final ResourceLocation TEXTURE = new ResourceLocation("chrono", "textures/gui/icons/bomb_icons.png");

    public TimeBombButton(int x, int y, int u, int v, Component message, Button.OnPress onPress, Tooltip tooltip) {
        // Width and height are always 32 whatever the caller passes, and the tooltip is attached
        // right after construction.
        super(x, y, 32, 32, message, onPress, f_252438_);
        this.m_257544_(tooltip);
    }

    @Override
    protected void m_87963_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Uses the widget's own alpha so the icon fades along with the button.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, this.f_93625_);

        // The sheet is 16 wide and 32 tall: v 0 is the normal frame and v 16 the frame shown while
        // m_198029_ is true.
        int currentV = this.m_198029_() ? 16 : 0;
        // Stretches the chosen 16 by 16 region to 48 by 48 at the button's position.
        graphics.m_280411_(TEXTURE, this.m_252754_(), this.m_252907_(), 48, 48, 0.0F, currentV, 16, 16, 16, 32);

        // Resets the colour so the alpha does not carry over to later widgets.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    @Override
    public void m_7435_(@Nonnull SoundManager handler) {
        // Played through the given sound manager with 0.8F in place of the usual button sound.
        handler.m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundsRegistry.BOMB_INTERACTION.get(), 0.8F));
    }
}
