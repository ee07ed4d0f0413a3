/*
 * Links to Palladium only through reflection and only when the mod is loaded. The first public
 * call runs initReflection, which looks up the power and property methods once and logs any that
 * are missing. Power queries go through a per-player snapshot of power ids rebuilt at most once
 * per tick value. When no snapshot can be built, they use an uncached check, first through
 * PowerUtil.hasPower and then through a walk of the handler's holders. Property access looks up a
 * property by name on an entity's handler, and glow-color values are normalized to six lowercase
 * hex digits before they are written.
 */
package chrono.compat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PalladiumIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger("Chrono/Palladium");
    /**
     * Read once when the class initializes; every public entry point returns early on false, so no
     * reflection runs without the mod.
     */
    private static final boolean PALLADIUM_LOADED = ModList.get().isLoaded("palladium");

    private static Method hasPowerMethod;

    private static Method powerHandlerGetHandlerMethod;
    private static Method powerHandlerGetPowerHoldersMethod;
    private static Method powerHolderGetPowerIdMethod;

    private static Method getHandlerMethod;
    private static Method getPropertyByNameMethod;
    private static Method getPropertyMethod;
    private static Method setPropertyMethod;

    /**
     * Set before any lookup, so a failed lookup is never retried; each Method that could not be
     * found stays null for the process lifetime.
     */
    private static boolean initialized = false;

    /**
     * Only successful parses are stored, so a string that fails to parse is parsed again on every
     * call.
     */
    private static final ConcurrentHashMap<String, ResourceLocation> powerIdCache =
            new ConcurrentHashMap<>();

    private static final class PowerSnapshot {
        final int tickCount;
        final Set<ResourceLocation> ids;

        PowerSnapshot(int tick, Set<ResourceLocation> ids) {
            this.tickCount = tick;
            this.ids = ids;
        }
    }

    /**
     * Entries drop once a Player is no longer strongly referenced; all access synchronizes on the
     * map itself.
     */
    private static final WeakHashMap<Player, PowerSnapshot> perPlayerPowerCache = new WeakHashMap<>();

    public static boolean isPalladiumLoaded() {
        return PALLADIUM_LOADED;
    }

    private static void initReflection() {
        if (initialized) return;
        initialized = true;

        if (!PALLADIUM_LOADED) {
            return;
        }

        try {
            Class<?> powerUtilClass = Class.forName("net.threetag.palladium.power.PowerUtil");
            // Its absence only disables the first uncached check; snapshots do not use this
            // method.
            hasPowerMethod = powerUtilClass.getMethod(
                    "hasPower", LivingEntity.class, ResourceLocation.class);
        } catch (Throwable t) {
            LOGGER.warn("Palladium PowerUtil#hasPower(LivingEntity, ResourceLocation) unavailable " +
                            "({}): will fall back to PowerHandler walk",
                    t.getClass().getSimpleName());
        }

        try {
            Class<?> powerHandlerClass = Class.forName("net.threetag.palladium.power.PowerHandler");

            Method h = null;
            // Try the LivingEntity overloads first, then fall back to Entity overloads.
            for (String nm : new String[]{"getPowerHandler", "getHandler", "get"}) {
                try {
                    h = powerHandlerClass.getMethod(nm, LivingEntity.class);
                    break;
                } catch (NoSuchMethodException ignored) {}
            }
            if (h == null) {
                for (String nm : new String[]{"getPowerHandler", "getHandler", "get"}) {
                    try { h = powerHandlerClass.getMethod(nm, Entity.class); break; } catch (NoSuchMethodException ignored) {}
                }
            }
            powerHandlerGetHandlerMethod = h;

            try {
                powerHandlerGetPowerHoldersMethod = powerHandlerClass.getMethod("getPowerHolders");
            } catch (NoSuchMethodException ignored) {
                try {
                    powerHandlerGetPowerHoldersMethod = powerHandlerClass.getMethod("getPowers");
                } catch (NoSuchMethodException ignored2) {
                    powerHandlerGetPowerHoldersMethod = null;
                }
            }

            // If this class is missing, the catch below leaves the handler and holder-list methods
            // already found in place, and the holder id method stays null, which disables
            // snapshots.
            Class<?> powerHolderClass = Class.forName("net.threetag.palladium.power.IPowerHolder");
            try {
                powerHolderGetPowerIdMethod = powerHolderClass.getMethod("getPowerId");
            } catch (NoSuchMethodException ignored) {
                try {
                    powerHolderGetPowerIdMethod = powerHolderClass.getMethod("getId");
                } catch (NoSuchMethodException ignored2) {
                    powerHolderGetPowerIdMethod = null;
                }
            }
        } catch (Throwable t) {
            LOGGER.warn("Palladium power fallback reflection failed: {}", t.getMessage());
        }

        try {
            Class<?> entityPropertyHandlerClass = Class.forName(
                    "net.threetag.palladium.util.property.EntityPropertyHandler");
            // Lookups run in order, so a failure leaves earlier fields set and later ones null;
            // each property method checks all the fields it needs.
            getHandlerMethod = entityPropertyHandlerClass.getMethod("getHandler", Entity.class);
            getPropertyByNameMethod = entityPropertyHandlerClass.getMethod(
                    "getPropertyByName", String.class);
            getPropertyMethod = entityPropertyHandlerClass.getMethod(
                    "get", Class.forName("net.threetag.palladium.util.property.PalladiumProperty"));
            setPropertyMethod = entityPropertyHandlerClass.getMethod(
                    "set", Class.forName("net.threetag.palladium.util.property.PalladiumProperty"),
                    Object.class);
        } catch (Throwable t) {
            LOGGER.warn("Palladium property reflection failed: {}", t.getMessage());
        }

        LOGGER.info("Palladium integration initialized (hasPower={}, fallback={})",
                hasPowerMethod != null, powerHandlerGetHandlerMethod != null);
    }

    /**
     * A powerId that ResourceLocation rejects yields false; otherwise the snapshot answers when it
     * can, and only a null snapshot, from missing methods or a failed build, leads to the uncached
     * check.
     */
    public static boolean hasPower(Player player, String powerId) {
        if (!PALLADIUM_LOADED || player == null || powerId == null) {
            return false;
        }
        ResourceLocation id = chrono$resolveId(powerId);
        if (id == null) return false;

        initReflection();

        Set<ResourceLocation> snapshot = chrono$snapshotFor(player);
        if (snapshot != null) {
            return snapshot.contains(id);
        }

        return chrono$uncachedHasPower(player, id);
    }

    /**
     * Lets callers force a rebuild within the same tick, because snapshots otherwise stay valid
     * while f_19797_ is unchanged.
     */
    public static void invalidatePowerCache(Player player) {
        if (player == null) return;
        synchronized (perPlayerPowerCache) {
            perPlayerPowerCache.remove(player);
        }
    }

    public static boolean isPalladiumPoweredAttack(DamageSource source) {
        if (!PALLADIUM_LOADED || source == null) {
            return false;
        }

        Entity attacker = source.m_7639_();
        // Only a Player returned by m_7639_ can count; any other source entity gives false.
        if (attacker instanceof Player player) {
            return hasAnyPower(player);
        }
        return false;
    }

    /**
     * Uses the snapshot when available; the fallback walk needs no holder id method, so it still
     * works when snapshots cannot be built.
     */
    public static boolean hasAnyPower(Player player) {
        if (!PALLADIUM_LOADED || player == null) return false;

        initReflection();

        Set<ResourceLocation> snapshot = chrono$snapshotFor(player);
        if (snapshot != null) {
            return !snapshot.isEmpty();
        }

        try {
            if (powerHandlerGetHandlerMethod == null
                    || powerHandlerGetPowerHoldersMethod == null) {
                return false;
            }

            // Invoked with a null target, so the resolved method is called as a static; it may
            // return an Optional or the handler directly.
            Object maybeOpt = powerHandlerGetHandlerMethod.invoke(null, player);
            Object handler = null;
            if (maybeOpt instanceof java.util.Optional<?> opt) {
                if (!opt.isPresent()) {
                    return false;
                }
                handler = opt.get();
            } else if (maybeOpt != null) {
                handler = maybeOpt;
            }
            if (handler == null) return false;

            Object holders = powerHandlerGetPowerHoldersMethod.invoke(handler);

            // An Iterable counts only if it holds at least one non-null holder, but a Map counts
            // once it is non-empty, even if its values are null.
            if (holders instanceof Iterable<?> it) {
                for (Object holder : it) {
                    if (holder != null) return true;
                }
                return false;
            }
            if (holders instanceof Map<?, ?> map) {
                return !map.isEmpty();
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Two threads may parse the same string at once; the second put stores an equal value, so the
     * result does not change.
     */
    private static ResourceLocation chrono$resolveId(String powerId) {
        ResourceLocation cached = powerIdCache.get(powerId);
        if (cached != null) return cached;
        try {
            ResourceLocation parsed = new ResourceLocation(powerId);
            powerIdCache.put(powerId, parsed);
            return parsed;
        } catch (Throwable t) {
            return null;
        }
    }

    // Power ids are rebuilt at most once per player tick
    private static Set<ResourceLocation> chrono$snapshotFor(Player player) {
        // The tick is read before locking, and the rebuild runs outside the lock, so concurrent
        // callers may both rebuild and the last put stays.
        int tick = player.f_19797_;
        synchronized (perPlayerPowerCache) {
            PowerSnapshot snap = perPlayerPowerCache.get(player);
            if (snap != null && snap.tickCount == tick) {
                return snap.ids;
            }
        }

        Set<ResourceLocation> rebuilt = chrono$buildPowerIdSet(player);
        // Null is not cached, so a failed build is retried on the next call rather than being
        // taken as "no powers".
        if (rebuilt == null) return null;

        PowerSnapshot fresh = new PowerSnapshot(tick, rebuilt);
        synchronized (perPlayerPowerCache) {
            perPlayerPowerCache.put(player, fresh);
        }
        return rebuilt;
    }

    /**
     * Returns null when a needed method is missing or any call throws, and returns an empty set
     * when the player has no handler, which is then cached as having no powers.
     */
    private static Set<ResourceLocation> chrono$buildPowerIdSet(Player player) {
        if (powerHandlerGetHandlerMethod == null
                || powerHandlerGetPowerHoldersMethod == null
                || powerHolderGetPowerIdMethod == null) {
            return null;
        }
        try {
            Object maybeOpt = powerHandlerGetHandlerMethod.invoke(null, player);
            Object handler = null;
            if (maybeOpt instanceof java.util.Optional<?> opt) {
                if (!opt.isPresent()) return new HashSet<>();
                handler = opt.get();
            } else if (maybeOpt != null) {
                handler = maybeOpt;
            }
            if (handler == null) return new HashSet<>();

            Object holders = powerHandlerGetPowerHoldersMethod.invoke(handler);
            Set<ResourceLocation> ids = new HashSet<>();
            if (holders instanceof Iterable<?> iter) {
                for (Object holder : iter) {
                    if (holder == null) continue;
                    Object holderId = powerHolderGetPowerIdMethod.invoke(holder);
                    // Holders whose id is not a ResourceLocation are skipped silently; a holder
                    // container that is neither Iterable nor Map yields an empty set.
                    if (holderId instanceof ResourceLocation rl) ids.add(rl);
                }
            } else if (holders instanceof Map<?, ?> map) {
                for (Object holder : map.values()) {
                    if (holder == null) continue;
                    Object holderId = powerHolderGetPowerIdMethod.invoke(holder);
                    if (holderId instanceof ResourceLocation rl) ids.add(rl);
                }
            }
            return ids;
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean chrono$uncachedHasPower(Player player, ResourceLocation id) {
        try {
            if (hasPowerMethod != null) {
                Object result = hasPowerMethod.invoke(null, player, id);
                // A non-Boolean or null result counts as false; an exception here falls through to
                // the holder walk below.
                return result instanceof Boolean && (boolean) result;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (powerHandlerGetHandlerMethod == null
                    || powerHandlerGetPowerHoldersMethod == null
                    || powerHolderGetPowerIdMethod == null) {
                return false;
            }
            Object maybeOpt = powerHandlerGetHandlerMethod.invoke(null, player);
            Object handler = null;
            if (maybeOpt instanceof java.util.Optional<?> opt) {
                if (!opt.isPresent()) return false;
                handler = opt.get();
            } else if (maybeOpt != null) {
                handler = maybeOpt;
            }
            if (handler == null) return false;

            Object holders = powerHandlerGetPowerHoldersMethod.invoke(handler);
            if (holders instanceof Iterable<?> iter) {
                for (Object holder : iter) {
                    if (holder == null) continue;
                    Object holderId = powerHolderGetPowerIdMethod.invoke(holder);
                    // ResourceLocation equality, so a holder id of another type never matches.
                    if (id.equals(holderId)) return true;
                }
                return false;
            }
            if (holders instanceof Map<?, ?> map) {
                for (Object holder : map.values()) {
                    if (holder == null) continue;
                    Object holderId = powerHolderGetPowerIdMethod.invoke(holder);
                    if (id.equals(holderId)) return true;
                }
                return false;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns null when Palladium is absent, a needed method is missing, the handler is not a
     * present Optional, or the name is unknown; otherwise it returns the value's toString.
     */
    public static String getPropertyString(LivingEntity entity, String propertyName) {
        if (!PALLADIUM_LOADED || entity == null) {
            return null;
        }

        initReflection();

        try {
            if (getHandlerMethod == null || getPropertyByNameMethod == null || getPropertyMethod == null) {
                return null;
            }

            Object maybeOpt = getHandlerMethod.invoke(null, entity);
            if (!(maybeOpt instanceof java.util.Optional<?> opt) || !opt.isPresent()) {
                return null;
            }

            Object handler = opt.get();
            Object property = getPropertyByNameMethod.invoke(handler, propertyName);

            if (property == null) {
                return null;
            }

            Object value = getPropertyMethod.invoke(handler, property);
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            LOGGER.warn("Failed to get Palladium property '{}': {}", propertyName, e.getMessage());
            return null;
        }
    }

    /**
     * Unlike the projectile helper, a property that is not found is not registered, so the call
     * does nothing; a null value is ignored.
     */
    public static void setPropertyString(LivingEntity entity, String propertyName, String value) {
        if (!PALLADIUM_LOADED || entity == null || value == null) {
            return;
        }

        initReflection();

        try {
            if (getHandlerMethod == null || getPropertyByNameMethod == null || setPropertyMethod == null) {
                return;
            }

            Object maybeOpt = getHandlerMethod.invoke(null, entity);
            if (!(maybeOpt instanceof java.util.Optional<?> opt) || !opt.isPresent()) {
                return;
            }

            Object handler = opt.get();
            Object property = getPropertyByNameMethod.invoke(handler, propertyName);

            if (property != null) {
                setPropertyMethod.invoke(handler, property, normalizeColorPropertyValue(propertyName, value));
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to set Palladium property '{}': {}", propertyName, e.getMessage());
        }
    }

    /**
     * For example, " #A1B2C3 " becomes "a1b2c3", while "#fff" (three digits) and "12345g" (a
     * non-hex digit) both become "ffffff"; other names pass through unchanged.
     */
    private static String normalizeColorPropertyValue(String propertyName, String value) {
        if (propertyName == null || !isGlowColorProperty(propertyName)) {
            return value;
        }

        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        if (hex.length() != 6) {
            return "ffffff";
        }

        for (int i = 0; i < hex.length(); i++) {
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return "ffffff";
            }
        }

        return hex.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Matches names that start with uniform_glow_color_ or contain _glowcolor_ anywhere.
     */
    private static boolean isGlowColorProperty(String propertyName) {
        return propertyName.startsWith("uniform_glow_color_")
                || propertyName.contains("_glowcolor_");
    }

    private PalladiumIntegration() {
    }
}
