/*
 * A grey smoke puff that drifts upward and outward, fading in, swelling and fading out over a
 * fixed 30-tick life. The constructor scales the spawn speeds and randomises the tint and base
 * size. m_5989_ derives the alpha and size from the fraction of life used, moves the puff, then
 * damps its speeds. The sprite is re-picked from the sprite set with m_108339_ on every tick.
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
public class ExoSkullChargeSmokeParticle extends TextureSheetParticle {
   private final SpriteSet sprites;
   private final float baseSize;

   protected ExoSkullChargeSmokeParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
      super(level, x, y, z, xSpeed, ySpeed, zSpeed);
      this.sprites = sprites;
      this.f_172258_ = 0.92F;
      this.f_107226_ = -0.002F;
      this.f_107219_ = false;

      // Horizontal spawn speeds are boosted by 1.18. A negative ySpeed is clamped to 0 before the
      // 0.008 is added, so the puff never starts moving downward.
      this.f_107215_ = xSpeed * 1.18D;
      this.f_107216_ = 0.008D + Math.max(ySpeed, 0.0D);
      this.f_107217_ = zSpeed * 1.18D;

      // Each channel is drawn independently in 0.36–0.44, giving slightly uneven greys.
      this.f_107227_ = 0.36F + this.f_107223_.m_188501_() * 0.08F;
      this.f_107228_ = 0.36F + this.f_107223_.m_188501_() * 0.08F;
      this.f_107229_ = 0.36F + this.f_107223_.m_188501_() * 0.08F;
      this.baseSize = 0.65F + this.f_107223_.m_188501_() * 0.20F;
      this.f_107663_ = this.baseSize;

      this.f_107225_ = 30;
      this.f_107230_ = 0.0F;
      this.m_108339_(this.sprites);
   }

   @Override
   public void m_5989_() {
      this.f_107209_ = this.f_107212_;
      this.f_107210_ = this.f_107213_;
      this.f_107211_ = this.f_107214_;

      // The post-increment compares the old age. Progress below is taken from the new age, so the
      // first live tick sees 1/30.
      if (this.f_107224_++ >= this.f_107225_) {
         this.m_107274_();
         return;
      }

      float progress = (float) this.f_107224_ / (float) this.f_107225_;
      float fadeIn = Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F);
      float fadeOut = Mth.m_14036_((1.0F - progress) / 0.38F, 0.0F, 1.0F);
      // Example: at age 3, progress is 0.1, fadeIn is ≈ 0.556 and fadeOut is clamped to 1, giving
      // ≈ 0.40. At age 27, progress is 0.9, fadeIn is 1 and fadeOut ≈ 0.263, giving ≈ 0.19.
      this.f_107230_ = fadeIn * fadeOut * 0.72F;

      // The size factor runs from about 0.92 up to 1.47 times baseSize.
      this.f_107663_ = this.baseSize * (0.92F + progress * 0.55F);

      // The puff moves with the current speeds before they are damped. The vertical update v ×
      // 0.96 + 0.003 settles towards 0.075, since 0.003 / 0.04 = 0.075.
      this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
      this.f_107215_ *= 0.9D;
      this.f_107216_ = this.f_107216_ * 0.96D + 0.003D;
      this.f_107217_ *= 0.9D;

      this.m_108339_(this.sprites);
   }

   @Override
   public int m_6355_(float partialTick) {
      // The same packed value is returned regardless of partialTick.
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
         return new ExoSkullChargeSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
      }
   }
}
