/*
 * Reports whether a shader pack is in use. It returns false outside the client distribution, or
 * when neither the "oculus" nor the "iris" mod file is listed. Otherwise it asks `IrisApi` through
 * reflection. The mod check is cached after the first call. The reflective handles are resolved
 * once under a class lock. When the mod is listed but the reflective call cannot be made or
 * throws, the answer is true.
 */
package chrono.compat;

import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.LoadingModList;

public final class ShaderPackCompat {
    private static final String IRIS_API_CLASS = "net.irisshaders.iris.api.v0.IrisApi";

    /**
     * Null means the mod has not been checked yet. After the first call it holds the result for
     * the life of the class, including a false caused by an exception.
     */
    private static volatile Boolean modPresentCache;

    private static volatile Method irisGetInstance;
    private static volatile Method irisIsShaderPackInUse;
    private static volatile Object irisInstance;
    private static volatile boolean reflectionResolved;

    private ShaderPackCompat() {
    }

    public static boolean isShaderPackActive() {
        if (FMLEnvironment.dist != Dist.CLIENT) return false;
        if (!isModPresent()) return false;

        resolveReflectionOnce();
        if (irisIsShaderPackInUse != null && irisInstance != null) {
            try {
                Object result = irisIsShaderPackInUse.invoke(irisInstance);
                // A null or non-Boolean result counts as false.
                return result instanceof Boolean b && b;
            } catch (Throwable ignored) {
                // Conservative fallback: shader mod is installed - assume shader in use
                return true;
            }
        }

        // Reflection failed but mod is installed - conservative fallback
        return true;
    }

    public static boolean isModPresent() {
        Boolean cached = modPresentCache;
        if (cached != null) return cached;
        boolean present;
        try {
            LoadingModList list = LoadingModList.get();
            present = list != null
                && (list.getModFileById("oculus") != null || list.getModFileById("iris") != null);
        } catch (Throwable ignored) {
            present = false;
        }
        modPresentCache = present;
        return present;
    }

    private static void resolveReflectionOnce() {
        if (reflectionResolved) return;
        // This is double-checked locking. `reflectionResolved` is volatile and written last, so a
        // thread that reads it as true also sees the three fields set inside the lock.
        synchronized (ShaderPackCompat.class) {
            if (reflectionResolved) return;
            try {
                Class<?> api = Class.forName(IRIS_API_CLASS);
                irisGetInstance = api.getMethod("getInstance");
                irisIsShaderPackInUse = api.getMethod("isShaderPackInUse");
                irisInstance = irisGetInstance.invoke(null);
            } catch (Throwable ignored) {
                // All three fields are cleared together. The check in `isShaderPackActive` then
                // fails as a whole and falls back to true, rather than invoking a method without
                // an instance.
                irisGetInstance = null;
                irisIsShaderPackInUse = null;
                irisInstance = null;
            }
            reflectionResolved = true;
        }
    }
}
