/*
 * A red streak that rises straight up and, over 8–13 ticks, fades linearly while shrinking
 * sharply. The constructor replaces the spawn velocity with a random upward speed and zero
 * horizontal speed. m_5989_ moves the streak by that constant speed, recomputes f_107230_ from the
 * age and multiplies f_107663_ by 0.75. The render override m_5744_ draws a quad three times
 * taller than it is wide, turned by the camera's rotation so it faces the viewer.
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public class RedLightningParticle extends TextureSheetParticle {

    protected RedLightningParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.f_172258_ = 1.0f;
        this.f_107226_ = 0.0f;
        // The vertical speed falls in 0.5–0.7 and replaces whatever ySpeed was passed. The x and z
        // speeds are zeroed right after.
        this.f_107216_ = 0.5 + this.f_107223_.m_188500_() * 0.2;
        this.f_107215_ = 0.0;
        this.f_107217_ = 0.0;

        // A fixed colour of (1, 0.05, 0.05).
        this.f_107227_ = 1.0f;
        this.f_107228_ = 0.05f;
        this.f_107229_ = 0.05f;

        this.f_107663_ = 0.2f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107225_ = 8 + this.f_107223_.m_188503_(6);
        this.f_107219_ = false;
    }

    @Override
    public void m_5744_(@Nonnull VertexConsumer buffer, @Nonnull Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();
        float x = (float)(Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float y = (float)(Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float z = (float)(Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());

        // The width comes from m_5902_ with partialTick doubled. The height is three times the
        // width, which makes a tall, narrow strip.
        float width = this.m_5902_(partialTick * 2.0F);
        float height = width * 3.0F;

        // The quad is rotated with the camera's quaternion, unlike the flat square in
        // EMPWaveParticle.
        Quaternionf quaternion = camera.m_253121_();

        Vector3f[] vertices = new Vector3f[]{
                new Vector3f(-width, -height, 0.0F),
                new Vector3f(-width,  height, 0.0F),
                new Vector3f( width,  height, 0.0F),
                new Vector3f( width, -height, 0.0F)
        };

        // Each corner is rotated before it is offset, so it turns about the particle's own centre
        // rather than about the camera.
        for (Vector3f vertex : vertices) {
            vertex.rotate(quaternion);
            vertex.add(x, y, z);
        }

        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        int light = this.m_6355_(partialTick);

        // The UVs run (u1,v1), (u1,v0), (u0,v0), (u0,v1), the reverse of EMPWaveParticle's corner
        // order.
        buffer.m_5483_(vertices[0].x(), vertices[0].y(), vertices[0].z()).m_7421_(u1, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[1].x(), vertices[1].y(), vertices[1].z()).m_7421_(u1, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[2].x(), vertices[2].y(), vertices[2].z()).m_7421_(u0, v0).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        buffer.m_5483_(vertices[3].x(), vertices[3].y(), vertices[3].z()).m_7421_(u0, v1).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            // Only the vertical speed is passed on, and that speed never changes across ticks.
            this.m_6257_(0.0, this.f_107216_, 0.0);
            // Example: lifetime 10 at age 5 gives 0.5. The value reaches 0 on the tick where age
            // equals lifetime.
            this.f_107230_ = 1.0f - ((float)this.f_107224_ / (float)this.f_107225_);
            // The shrink is geometric: after 8 ticks the size is 0.75⁸ ≈ 0.10 of its start.
            this.f_107663_ *= 0.75f;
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

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(@Nonnull SimpleParticleType type, @Nonnull ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            RedLightningParticle particle = new RedLightningParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            particle.m_108335_(this.sprites);
            return particle;
        }
    }
}
