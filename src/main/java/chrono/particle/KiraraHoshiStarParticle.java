/*
 * Star particles whose positions are set every tick by a fresh StarOrbitRig. The rig is built from
 * the fixed spawn point, the orbit radius and the current age. index picks one of five big stars;
 * childIndex −1 means the big star itself, and 0–2 are the small stars circling it. Provider packs
 * the radius, index and childIndex into the three speed arguments. Each star fades in over 10
 * ticks and lives 100 ticks.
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

import org.joml.Vector3f;

public class KiraraHoshiStarParticle extends TextureSheetParticle {

    /**
     * The spawn point is kept as the orbit centre, because the particle's own coordinates are
     * overwritten each tick.
     */
    private final double startX, startY, startZ;
    private final int index;
    private final int childIndex;
    private final float orbitRadius;

    protected KiraraHoshiStarParticle(ClientLevel level, double x, double y, double z, float radius, int index, int childIndex) {
        super(level, x, y, z);
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.orbitRadius = radius;
        this.index = index;
        this.childIndex = childIndex;

        this.f_107225_ = 100; // 5秒
        // Big stars use 0.7 and satellites use 0.4.
        this.f_107663_ = childIndex == -1 ? 0.7f : 0.4f;
        this.f_107219_ = false;
        this.f_107230_ = 0.0f; // 初始透明，在 tick 中逐渐显示
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment: the old age is tested, and everything below sees the new age.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // 渐显逻辑
        int fadeInTime = 10;
        if (this.f_107224_ <= fadeInTime) {
            // A linear ramp, e.g. age 5 gives 0.5 and age 10 gives 1.
            this.f_107230_ = (float)this.f_107224_ / fadeInTime;
        } else {
            this.f_107230_ = 1.0f;
        }

        // 引用独立的轨道控制器
        StarOrbitRig orbitRig = new StarOrbitRig(this.startX, this.startY, this.startZ, this.orbitRadius, this.f_107224_);

        // An index outside 0–4, or a childIndex other than −1 to 2, sets no position from the rig.
        // Such a particle still fades in and expires like the others.
        if (index >= 0 && index < 5) {
            Vector3f bigPos = orbitRig.getBigStarPosition(index);

            if (childIndex == -1) {
                this.m_107264_(bigPos.x(), bigPos.y(), bigPos.z());
            } else if (childIndex >= 0 && childIndex < 3) {
                Vector3f smallPos = orbitRig.getSmallStarPosition(bigPos, childIndex);
                this.m_107264_(smallPos.x(), smallPos.y(), smallPos.z());
            }
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements net.minecraft.client.particle.ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(@Nonnull SimpleParticleType type, @Nonnull ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            // Example: speeds (2.0, 3.0, −1.0) give the big star in slot 3 on a radius-2 orbit.
            // Index and childIndex are rounded, so values close to a whole number still select
            // that slot.
            float radius = (float) xSpeed;
            int index = (int) Math.round(ySpeed);
            int childIndex = (int) Math.round(zSpeed);
            KiraraHoshiStarParticle particle = new KiraraHoshiStarParticle(level, x, y, z, radius, index, childIndex);
            particle.m_108335_(sprites);
            return particle;
        }
    }
}
