/*
 * Draws a flat, camera-independent square that grows outward from its spawn point and fades away
 * over 30 ticks. Both the size and the fade are recomputed inside the render override m_5744_ from
 * f_107224_ plus partialTicks, so they change smoothly between ticks instead of stepping once per
 * tick. m_5989_ runs the inherited tick and then keeps widening the box while the particle is
 * younger than f_107225_. Provider ignores the three speed arguments, builds the particle at the
 * requested point and applies its sprite set with m_108335_.
 */
package chrono.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nonnull;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class EMPWaveParticle extends TextureSheetParticle {

    protected EMPWaveParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107225_ = 30;
        this.f_107663_ = 0.5f;
        this.f_107219_ = false;
        this.f_107230_ = 1.0f;
        // Widened by 16.0 once at spawn, on top of the 0.2 that m_5989_ adds on each later tick.
        this.m_107259_(this.m_107277_().m_82400_(16.0));
    }

    @Override
    public void m_5744_(@Nonnull VertexConsumer buffer, @Nonnull Camera camera, float partialTicks) {
        // Example: with f_107224_ = 15 and partialTicks = 0.5, progress is 15.5 / 30 ≈ 0.517, so
        // f_107230_ becomes ≈ 0.483 and f_107663_ becomes ≈ 8.77.
        float progress = ((float)this.f_107224_ + partialTicks) / (float)this.f_107225_;
        this.f_107230_ = 1.0f - progress; // 渐隐
        this.f_107663_ = 0.5f + progress * 16.0f; // 向四周爆炸扩散

        // At progress 1 f_107230_ reaches 0, and any progress past 1 makes it negative; both cases
        // emit no vertices at all.
        if (this.f_107230_ <= 0.001f) return;

        // Each axis blends the previous and current coordinates by partialTicks and subtracts the
        // camera position, so the vertices below are offsets from the camera.
        float x = (float)(Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camera.m_90583_().m_7096_());
        float y = (float)(Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camera.m_90583_().m_7098_());
        float z = (float)(Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camera.m_90583_().m_7094_());

        // Corners of a unit square in the XZ plane with y at 0. No camera rotation is applied, so
        // the square always lies flat; after scaling, its half-width equals f_107663_.
        Vector3f[] vertices = new Vector3f[]{
                new Vector3f(-1.0F, 0.0F, -1.0F),
                new Vector3f(-1.0F, 0.0F, 1.0F),
                new Vector3f(1.0F, 0.0F, 1.0F),
                new Vector3f(1.0F, 0.0F, -1.0F)
        };

        for (Vector3f vertex : vertices) {
            vertex.mul(this.f_107663_);
            vertex.add(x, y, z);
        }

        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        // A fixed packed value, equal to the 0xF000F0 that the other particles return from
        // m_6355_. It does not depend on the world position.
        int light = 15728880;

        // Corners are written in order 0 to 3 with UVs (u0,v0), (u0,v1), (u1,v1), (u1,v0). All
        // four share the same colour fields and f_107230_.
        buffer.m_5483_(vertices[0].x(), vertices[0].y(), vertices[0].z()).m_7421_(u0, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[1].x(), vertices[1].y(), vertices[1].z()).m_7421_(u0, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[2].x(), vertices[2].y(), vertices[2].z()).m_7421_(u1, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[3].x(), vertices[3].y(), vertices[3].z()).m_7421_(u1, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Growth stops once f_107224_ reaches f_107225_, which limits the total widening to 16.0
        // plus 0.2 per tick.
        if (this.f_107224_ < this.f_107225_) {
            this.m_107259_(this.m_107277_().m_82400_(0.2)); // 随扩散逐步扩大包围盒
        }
    }

    @Override
    public boolean shouldCull() {
        // Returns false unconditionally, even though the square can span more than 30 units
        // across.
        return false;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Stores the sprite set it receives and hands it to every particle it creates.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(@Nonnull SimpleParticleType type, @Nonnull ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            EMPWaveParticle particle = new EMPWaveParticle(level, x, y, z);
            particle.m_108335_(sprites);
            return particle;
        }
    }
}
