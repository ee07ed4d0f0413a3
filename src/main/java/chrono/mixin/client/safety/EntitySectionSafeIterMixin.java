/*
 * Takes over both EntitySection getEntities overloads at HEAD and always sets a return value, so
 * the original bodies never run. Each injector walks the shadowed entity storage itself, passing
 * matching entities to the consumer. It returns ABORT as soon as a consumer result's m_261146_ is
 * true, or CONTINUE when the entities run out. If that walk throws
 * ConcurrentModificationException, the warning is logged on first occurrence and the same filter
 * runs again over a separate ArrayList copy, which later changes to the storage do not touch.
 */
package chrono.mixin.client.safety;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.ClassInstanceMultiMap;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suppresses {@link ConcurrentModificationException} in BOTH {@code EntitySection.getEntities} overloads:
 * <ul>
 *   <li>{@code getEntities(AABB, AbortableIterationConsumer)}</li>
 *   <li>{@code getEntities(EntityTypeTest, AABB, AbortableIterationConsumer)}</li>
 * </ul>
 *
 * On CME we retry once on a snapshot {@link ArrayList}; if building the snapshot also throws,
 * we swallow the exception and report {@code CONTINUE}.
 */
@Mixin(EntitySection.class)
public abstract class EntitySectionSafeIterMixin<T extends EntityAccess> {

    /**
     * Entity storage read by both injectors and both retry paths; a concurrent change to it is
     * what raises the exception handled here.
     */
    @Shadow @Final private ClassInstanceMultiMap<T> f_156827_;

    private static final Logger CHRONO$LOGGER = LogUtils.getLogger();
    private static volatile boolean CHRONO$WARNED = false;

    @Inject(method = "getEntities(Lnet/minecraft/world/phys/AABB;Lnet/minecraft/util/AbortableIterationConsumer;)Lnet/minecraft/util/AbortableIterationConsumer$Continuation;", at = @At("HEAD"), cancellable = true)
    private void chrono$safeGetEntitiesAABB(AABB bb, AbortableIterationConsumer<T> consumer, CallbackInfoReturnable<AbortableIterationConsumer.Continuation> cir) {
        // The do-while keeps going while an entity fails the m_82381_(bb) test or the consumer's
        // continuation reports false. Example: with A outside bb, B inside with m_261146_ false
        // and C inside with m_261146_ true, A is skipped without calling the consumer, B is
        // consumed, and the loop exits on C with ABORT.
        try {
            Iterator<T> iterator = f_156827_.iterator();

            T t;
            do {
                // Exhausted storage, including empty storage, ends with CONTINUE; the explicit
                // return keeps control from reaching the ABORT below.
                if (!iterator.hasNext()) {
                    cir.setReturnValue(AbortableIterationConsumer.Continuation.CONTINUE);
                    return;
                }

                t = iterator.next();
            } while (!t.m_20191_().m_82381_(bb) || !consumer.m_260972_(t).m_261146_());

            cir.setReturnValue(AbortableIterationConsumer.Continuation.ABORT);
        } catch (ConcurrentModificationException e) {
            chrono$warnOnce(e);
            cir.setReturnValue(chrono$retryOnSnapshotAABB(bb, consumer));
        }
    }

    @Inject(method = "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/util/AbortableIterationConsumer;)Lnet/minecraft/util/AbortableIterationConsumer$Continuation;", at = @At("HEAD"), cancellable = true)
    private <U extends T> void chrono$safeGetEntitiesTyped(EntityTypeTest<T, U> typeTest, AABB bb, AbortableIterationConsumer<? super U> consumer, CallbackInfoReturnable<AbortableIterationConsumer.Continuation> cir) {
        try {
            // Only the bucket for the test's m_142225_ class is fetched, so entities outside it
            // are not visited.
            Collection<? extends T> collection = f_156827_.m_13533_(typeTest.m_142225_());
            // An empty bucket returns CONTINUE before any iterator is created.
            if (collection.isEmpty()) {
                cir.setReturnValue(AbortableIterationConsumer.Continuation.CONTINUE);
                return;
            }

            Iterator<? extends T> iterator = collection.iterator();

            T t;
            U u;
            do {
                if (!iterator.hasNext()) {
                    cir.setReturnValue(AbortableIterationConsumer.Continuation.CONTINUE);
                    return;
                }

                t = iterator.next();
                // A null from m_141992_ skips the entity; the short-circuit order means the
                // consumer only receives a non-null u that also passes the bb test.
                u = typeTest.m_141992_(t);
            } while (u == null || !t.m_20191_().m_82381_(bb) || !consumer.m_260972_(u).m_261146_());

            cir.setReturnValue(AbortableIterationConsumer.Continuation.ABORT);
        } catch (ConcurrentModificationException e) {
            chrono$warnOnce(e);
            cir.setReturnValue(chrono$retryOnSnapshotTyped(typeTest, bb, consumer));
        }
    }

    /**
     * Retries the AABB-only overload on a defensive snapshot of the section's entities.
     */
    private AbortableIterationConsumer.Continuation chrono$retryOnSnapshotAABB(AABB bb, AbortableIterationConsumer<T> consumer) {
        final List<T> snapshot;
        // If copying also throws, CONTINUE is returned and no entity is visited in the retry.
        try {
            snapshot = new ArrayList<>();
            for (T t : f_156827_) {
                snapshot.add(t);
            }
        } catch (ConcurrentModificationException ignored) {
            return AbortableIterationConsumer.Continuation.CONTINUE;
        }

        for (T t : snapshot) {
            if (t.m_20191_().m_82381_(bb) && consumer.m_260972_(t).m_261146_()) {
                return AbortableIterationConsumer.Continuation.ABORT;
            }
        }
        return AbortableIterationConsumer.Continuation.CONTINUE;
    }

    /**
     * Retries the EntityTypeTest overload on a defensive snapshot of the filtered entities.
     */
    private <U extends T> AbortableIterationConsumer.Continuation chrono$retryOnSnapshotTyped(EntityTypeTest<T, U> typeTest, AABB bb, AbortableIterationConsumer<? super U> consumer) {
        final List<T> snapshot;
        try {
            Collection<? extends T> collection = f_156827_.m_13533_(typeTest.m_142225_());
            // The copy constructor reads the whole bucket in one step; a concurrent change during
            // that read is caught below.
            snapshot = new ArrayList<>(collection);
        } catch (ConcurrentModificationException ignored) {
            return AbortableIterationConsumer.Continuation.CONTINUE;
        }

        for (T t : snapshot) {
            U u = typeTest.m_141992_(t);
            if (u == null || !t.m_20191_().m_82381_(bb)) continue;
            if (consumer.m_260972_(u).m_261146_()) {
                return AbortableIterationConsumer.Continuation.ABORT;
            }
        }
        return AbortableIterationConsumer.Continuation.CONTINUE;
    }

    private static void chrono$warnOnce(ConcurrentModificationException e) {
        // After the first call sets the volatile flag, later calls see it and skip logging; the
        // single warning carries the first exception's stack trace.
        if (!CHRONO$WARNED) {
            CHRONO$WARNED = true;
            CHRONO$LOGGER.warn(
                    "[ChronoMachina] Suppressed ConcurrentModificationException in EntitySection#getEntities. "
                    + "This is usually caused by another mod mutating the section's storage while an iteration "
                    + "is in progress. Retrying on a defensive snapshot.",
                    e
            );
        }
    }
}
