/*
 * When a KiraraHoshiEntity is hurt and the damage source yields a living entity, the hurt handler
 * emits star particles from her midpoint and stores the attacker in a static map with a 100-tick
 * countdown. At the end of each server tick, the tick handler walks that map. While the countdown
 * runs, it holds the target still and draws nearby living entities toward it. When the countdown
 * ends, a blast damages and pushes everything around the target, and the entry is removed. Only
 * these two handlers touch the map, so the tick handler sees exactly the attackers recorded by
 * hits.
 */
package chrono.event;

import chrono.entity.KiraraHoshiEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.particle.ParticleRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class KiraraHoshiAttackHandler {

    /**
     * Keyed by the attacker's UUID, so a second hit from the same attacker replaces its entry and
     * restarts the countdown at 100 instead of adding a parallel one.
     */
    private static final Map<UUID, SkillContext> ACTIVE_SKILLS = new HashMap<>();

    @SubscribeEvent
    public static void onKiraraHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().m_7639_();

        // The ServerLevel cast below is only reached when the level's f_46443_ flag is false, the
        // victim is Kirara and the source entity is a LivingEntity.
        if (victim.m_9236_().f_46443_ || !(victim instanceof KiraraHoshiEntity kirara) || !(attacker instanceof LivingEntity target)) return;

        ServerLevel level = (ServerLevel) victim.m_9236_();

        // --- PARTICLES ---
        Vec3 kiraraCenter = kirara.m_20182_().m_82520_(0, kirara.m_20206_() / 2.0f, 0);

        // Each of the five passes uses Y direction i (0 to 4). It emits one particle with Z
        // direction -1.0 and three more with Z direction 0, 1 and 2, for 20 particles per hit, all
        // from the same midpoint.
        for (int i = 0; i < 5; i++) {
            level.m_8767_((SimpleParticleType) ParticleRegistry.KIRARA_HOSHI_STAR.get(),
                    kiraraCenter.f_82479_, kiraraCenter.f_82480_, kiraraCenter.f_82481_,
                    0, // Count 0: offsets act as a direction
                    2.5, // Direction X: 2.5 units
                    i,   // Direction Y: i units (Trục tung y thay đổi theo vòng lặp)
                    -1.0, // Direction Z: -1.0 unit
                    1.0   // Extra = 1 (Tốc độ)
            );

            // Vẽ 3 lớp cho mỗi hướng
            for (int j = 0; j < 3; j++) {
                level.m_8767_((SimpleParticleType) ParticleRegistry.KIRARA_HOSHI_STAR.get(),
                        kiraraCenter.f_82479_, kiraraCenter.f_82480_, kiraraCenter.f_82481_,
                        0, // Count 0: offsets act as a direction
                        2.5, // Direction X: 2.5 units
                        i,   // Direction Y: i units (Trục tung y thay đổi theo vòng lặp)
                        j, // Direction Z: j units (Trục xuyên Z thay đổi để làm dày nét)
                        1.0  // Extra = 1 (Tốc độ)
                );
            }
        }

        ACTIVE_SKILLS.put(target.m_20148_(), new SkillContext(target, kirara, 100));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work is done only in the END phase, so each entry advances once per server tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE_SKILLS.isEmpty()) return;
        // An explicit iterator is used so entries can be dropped with it.remove() mid-walk;
        // removing through the map here would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, SkillContext>>  it =  ACTIVE_SKILLS.entrySet().iterator();
        while (it.hasNext()) {
            SkillContext ctx = it.next().getValue();
            LivingEntity target = ctx.target;
            KiraraHoshiEntity kirara = ctx.kirara;

            // Stale entries are dropped, and releaseTargetControl first undoes the m_21557_(true)
            // that the hold phase sets on mob targets.
            if (target == null || !target.m_6084_() || kirara == null || !kirara.m_6084_()) {
                releaseTargetControl(ctx);
                it.remove();
                continue;
            }

            // The shake packet goes out every tick the entry survives this check, during both the
            // hold and the blast tick.
            Player p = target.m_9236_().m_45930_(kirara, 16);
            if (p instanceof ServerPlayer serverPlayer){
                ChronoNetwork.sendToPlayer(new CameraShakePacket(20, 0.5f), serverPlayer);
            }

            // The timer counts down from 100, so there are 100 hold ticks (timer 100 down to 1)
            // and the blast comes on the 101st processed tick.
            if (ctx.timer > 0) {
                target.m_20334_(0, 0, 0);
                kirara.m_21563_().m_24960_(target, 30.0f, 30.0f);

                if (target instanceof Player player) {
                    // The 5-tick effect is reapplied every hold tick, so it never lapses while the
                    // target is held.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 255, false, false));
                } else if (target instanceof Mob mob) {
                    mob.m_21557_(true);
                }

                Vec3 gravitySource = target.m_20182_();

                List<Entity> nearby = target.m_9236_().m_45933_(target, target.m_20191_().m_82400_(16));
                for (Entity e : nearby) {
                    if (e instanceof LivingEntity le && !le.m_20148_().equals(kirara.m_20148_())) {
                        Vec3 diff = gravitySource.m_82546_(le.m_20182_());
                        double dist = diff.m_82553_();

                        // Entities within 0.5 of the target are skipped; at distance 0 the
                        // difference vector would be zero and could not be normalized.
                        if (dist > 0.5) {
                            // The pull has length 0.4 toward the target, with a fixed upward 0.02.
                            // For example, an entity 3 blocks east gets diff (-3,0,0), so its
                            // velocity becomes (-0.4, 0.02, 0).
                            Vec3 pull = diff.m_82541_().m_82490_(0.4);
                            le.m_20334_(pull.f_82479_, 0.02, pull.f_82481_);
                            le.f_19812_ = true;
                        }
                    }
                }

                // At timer 10 it is the 91st hold tick, so the animation starts ten ticks before
                // the blast.
                if (ctx.timer == 10) {
                    kirara.triggerAttackAnimation();
                }
                ctx.timer--;
            } else {
                // The mob control set during the hold is released before the blast.
                if (target instanceof Mob mob) mob.m_21557_(false);

                List<Entity> toBlast = target.m_9236_().m_45933_(target, target.m_20191_().m_82400_(16));
                toBlast.add(target);

                // Pushes point away from Kirara's position, not the target's. Both sounds also
                // play at Kirara.
                Vec3 blastSource = kirara.m_20182_();
                target.m_9236_().m_6263_(null, kirara.m_20185_(), kirara.m_20186_(), kirara.m_20189_(),
                        SoundEvents.f_12090_, SoundSource.PLAYERS, 2.0f, 0.5f);
                target.m_9236_().m_6263_(null, kirara.m_20185_(), kirara.m_20186_(), kirara.m_20189_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.2f);

                for (Entity e : toBlast) {
                    if (e instanceof LivingEntity le && !le.m_20148_().equals(kirara.m_20148_())) {
                        le.f_19802_ = 0;
                        le.m_6469_(le.m_269291_().m_269425_(), 5.0f);
                        // The push has length 2.5 away from Kirara, with vertical speed 0.6. An
                        // entity 4 blocks in the -Z direction from Kirara gets velocity (0, 0.6,
                        // -2.5).
                        Vec3 pushDir = le.m_20182_().m_82546_(blastSource).m_82541_().m_82490_(2.5);
                        le.m_20334_(pushDir.f_82479_, 0.6, pushDir.f_82481_);
                        le.f_19812_ = true;

                        // This runs 12 times (i = 0, 30 … 330), with the angle in degrees taken as
                        // i*10. The particles are placed at radius 1 around the target and 2 above
                        // it. Because it sits inside the per-entity loop, the burst repeats once
                        // per blasted living entity.
                        for (int i = 0; i < 360; i += 30) {
                            double rad = Math.toRadians(i * 10);
                            double vx = Math.cos(rad);
                            double vz = Math.sin(rad);
                            if (target.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_175830_,
                                    target.m_20185_() + (vx * 1.0),
                                    target.m_20186_() + 2.0,
                                    target.m_20189_() + (vz * 1.0),
                                    3, vx * 0.8, 0.8, vz * 0.8, 0.3);
                            }
                        }
                    }
                }
                // The blast happens once, after which the entry is dropped.
                it.remove();
            }
        }
    }

    /**
     * Only Mob targets had control changed, so there is nothing to undo for players.
     */
    private static void releaseTargetControl(SkillContext ctx) {
        if (ctx.target instanceof Mob mob) {
            mob.m_21557_(false);
        }
    }

    /**
     * Per-attacker skill state holds both entities, plus a timer that the tick handler decrements
     * in place.
     */
    private static class SkillContext {
        final LivingEntity target;
        final KiraraHoshiEntity kirara;
        int timer;
        SkillContext(LivingEntity t, KiraraHoshiEntity k, int time) {
            this.target = t;
            this.kirara = k;
            this.timer = time;
        }
    }
}
