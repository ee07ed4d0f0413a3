/*
 * A short flickering spark that stays still, fades in and out, and pulses in both alpha and size.
 * The three speed arguments are read as an optional colour. If any of them is meaningfully nonzero
 * they are clamped and scaled by a small random variance; otherwise a random near-red tint is
 * used. Each spark gets its own random flicker phase, so sparks spawned together don't pulse in
 * step. Provider passes the speeds straight through as colour hints and applies the sprite set.
 */
package chrono.particle;

import javax.annotation.Nonnull;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class RedEnchantSparkParticle extends TextureSheetParticle {
    private static final double COLOR_EPSILON = 0.0001D;
    private final float baseSize;
    private final float flickerPhase;

    protected RedEnchantSparkParticle(ClientLevel level, double x, double y, double z) {
        // Zero hints always lead to the default red branch.
        this(level, x, y, z, 0.0D, 0.0D, 0.0D);
    }

    protected RedEnchantSparkParticle(ClientLevel level, double x, double y, double z, double redHint, double greenHint, double blueHint) {
        super(level, x, y, z);

        // All motion is zeroed, so the spark stays where it spawned.
        this.f_172258_ = 1.0F;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;

        this.baseSize = 0.11F + this.f_107223_.m_188501_() * 0.07F;
        this.f_107663_ = this.baseSize;
        this.f_107225_ = 16 + this.f_107223_.m_188503_(10);
        // A random phase offset up to one full turn, 6.2831855.
        this.flickerPhase = this.f_107223_.m_188501_() * 6.2831855F;
        // A hint counts only if its magnitude exceeds 0.0001. Example: (0, 0.5, 1) is explicit;
        // variance 0.9–1.06 then gives green 0.45–0.53, and blue at or near 1 after clamping.
        boolean hasExplicitColor = Math.abs(redHint) > COLOR_EPSILON || Math.abs(greenHint) > COLOR_EPSILON || Math.abs(blueHint) > COLOR_EPSILON;
        if (hasExplicitColor) {
            float baseRed = Mth.m_14036_((float) redHint, 0.0F, 1.0F);
            float baseGreen = Mth.m_14036_((float) greenHint, 0.0F, 1.0F);
            float baseBlue = Mth.m_14036_((float) blueHint, 0.0F, 1.0F);
            float variance = 0.90F + this.f_107223_.m_188501_() * 0.16F;
            this.f_107227_ = Mth.m_14036_(baseRed * variance, 0.0F, 1.0F);
            this.f_107228_ = Mth.m_14036_(baseGreen * variance, 0.0F, 1.0F);
            this.f_107229_ = Mth.m_14036_(baseBlue * variance, 0.0F, 1.0F);
        } else {
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.10F + this.f_107223_.m_188501_() * 0.10F;
            this.f_107229_ = 0.10F + this.f_107223_.m_188501_() * 0.08F;
        }
        this.f_107230_ = 0.0F;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        float fadeIn = Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((1.0F - progress) / 0.42F, 0.0F, 1.0F);
        // The flicker is 0.55 when the m_14031_ term is −1 and 1.0 when it is 1. The age times
        // 1.35 sets how fast it cycles.
        float flicker = 0.55F + 0.45F * (0.5F + 0.5F * Mth.m_14031_(this.f_107224_ * 1.35F + this.flickerPhase));

        // Example: lifetime 20 at age 2 gives progress 0.1, fadeIn ≈ 0.556 and fadeOut 1. With
        // flicker at 1, that is ≈ 0.456.
        this.f_107230_ = fadeIn * fadeOut * flicker * 0.82F;
        // The size factor is 0.92 + 0.30 × flicker, which ranges from 1.085 to 1.22 times
        // baseSize.
        this.f_107663_ = this.baseSize * (0.92F + flicker * 0.30F);
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(@Nonnull SimpleParticleType type, @Nonnull ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Here the speed arguments are colour hints, not velocity.
            RedEnchantSparkParticle particle = new RedEnchantSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            particle.m_108335_(this.sprites);
            return particle;
        }
    }
}
