/*
 * A minimal, inert entity: it never moves or reacts to anything, and other code only has to place
 * it and later find it. The constructor switches off physics, gravity and vulnerability. Every
 * damage and interaction hook refuses, and the per-tick update is empty. Incoming position and
 * velocity changes are reduced to a direct placement and a fixed constant vector. Nothing extra is
 * stored in or read from saved data, so a reloaded marker is rebuilt only from the base entity
 * fields.
 */
package chrono.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class ChronoBlockMarkerEntity extends Entity {
    public ChronoBlockMarkerEntity(EntityType<? extends ChronoBlockMarkerEntity> type, Level level) {
        super(type, level);
        // Set in the constructor so that no spawn path can create a marker that falls, collides or
        // takes damage.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20225_(true);
    }

    @Override
    public void m_8119_() {
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(@NotNull DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_7337_(@NotNull Entity other) {
        return false;
    }

    @Override
    protected boolean m_7341_(@NotNull Entity vehicle) {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return true;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(@NotNull CompoundTag tag) {
    }

    @Override
    protected void m_7380_(@NotNull CompoundTag tag) {
    }

    @Override
    @NotNull
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int posRotationIncrements, boolean teleport) {
        this.m_6034_(x, y, z);
    }

    @Override
    public void m_20256_(@NotNull Vec3 v) {
        // Whatever vector the caller passes is discarded and the fixed constant is stored instead,
        // so no push or knockback ever gives a marker a velocity.
        super.m_20256_(Vec3.f_82478_);
    }
}
