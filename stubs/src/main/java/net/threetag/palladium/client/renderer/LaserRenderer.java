// Stand-in for Palladium's net.threetag.palladium.client.renderer.LaserRenderer: only what the mod uses. Drawing does nothing.
package net.threetag.palladium.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.util.context.DataContext;

import org.joml.Vector2f;

// Laser settings set through chained builder calls.
public class LaserRenderer {
    private DynamicColor glowColor;
    private DynamicColor coreColor;
    private int bloom = 1;
    private float glowOpacity = 1F;
    private float coreOpacity = 1F;
    private Vector2f size = new Vector2f(1F, 1F);
    private float length = 1F;
    private float opacityAndSizeModifier = 1F;
    private boolean normalTransparency;
    private float rotation;
    private float rotationSpeed;

    public LaserRenderer(DynamicColor glowColor, DynamicColor coreColor) {
        this.glowColor = glowColor;
        this.coreColor = coreColor;
    }

    public LaserRenderer bloom(int bloom) {
        this.bloom = bloom;
        return this;
    }

    public LaserRenderer opacity(float glowOpacity, float coreOpacity) {
        this.glowOpacity = glowOpacity;
        this.coreOpacity = coreOpacity;
        return this;
    }

    public LaserRenderer size(float size) {
        this.size = new Vector2f(size, size);
        return this;
    }

    public LaserRenderer length(float length) {
        this.length = length;
        return this;
    }

    public LaserRenderer rotate(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public LaserRenderer rotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public LaserRenderer normalTransparency(boolean normalTransparency) {
        this.normalTransparency = normalTransparency;
        return this;
    }

    // Stretches the laser from origin to target, then renders it.
    public void faceAndRender(DataContext context, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 origin, Vec3 target, int ticks, float partialTick) {
        this.length = (float) origin.m_82554_(target);
        render(context, poseStack, bufferSource, ticks, partialTick);
    }

    /**
     * Empty here, unlike Palladium's, which draws the laser with these settings.
     */
    public void render(DataContext context, PoseStack poseStack, MultiBufferSource bufferSource, int ticks, float partialTick) {
    }
}
