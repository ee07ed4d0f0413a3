/*
 * Music sound tied to one LivingEntity. Each m_7788_ call moves f_119573_ by FADE_STEP, rising
 * from 0.35 to a cap of 1.8 while fading in, or falling while fading out until it is 0.01 or less
 * and m_119609_ is called. fadeOut and cancelFadeOut switch between the two ramps and never leave
 * both flags set.
 */
package chrono.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BossBgmSound extends AbstractTickableSoundInstance {

    private final LivingEntity boss;
    private static final float FADE_STEP = 0.05f;
    private boolean fadingIn = true;
    private boolean fadingOut = false;

    public BossBgmSound(SoundEvent event, LivingEntity boss) {
        super(event, SoundSource.MUSIC, SoundInstance.m_235150_());
        this.boss = boss;
        this.f_119578_ = true;
        this.f_119582_ = true;
        this.f_119573_ = 0.35f;
        this.f_119580_ = Attenuation.NONE;
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        // This check runs before the fade steps, so when m_213877_ is true or m_6084_ is false, a
        // fade-in becomes a fade-out on the same call.
        if (boss.m_213877_() || !boss.m_6084_()) {
            fadeOut();
        }

        // From 0.35, about 29 steps of 0.05 reach 1.8 (0.35 + 29 × 0.05). The value is then
        // clamped and fade-in stops for good unless cancelFadeOut restarts it.
        if (fadingIn) {
            this.f_119573_ += FADE_STEP;
            if (this.f_119573_ >= 1.8f) {
                this.f_119573_ = 1.8f;
                fadingIn = false;
            }
        }

        if (fadingOut) {
            this.f_119573_ -= FADE_STEP;
            if (this.f_119573_ <= 0.01f) {
                m_119609_();
            }
        }
    }

    public void fadeOut() {
        fadingOut = true;
        fadingIn = false;
    }

    /**
     * This only reverses an active fade-out, and the reversal lasts one call while the boss check
     * still holds, because the next m_7788_ call sets fadingOut again.
     */
    public void cancelFadeOut() {
        if (fadingOut) {
            fadingOut = false;
            fadingIn = true;
        }
    }

    public boolean isFadingOut() {
        return fadingOut;
    }
}
