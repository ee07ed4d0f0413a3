/*
 * Builds a desaturated copy of a texture, registers it under chrono:gray/<namespace>/<path> and
 * caches the mapping in static concurrent maps shared by every caller. getGrayVersion checks
 * FAILED first, then RESOURCE_CACHE, then sends atlas paths to getGrayAtlas; other paths decode
 * the image from the resource manager in buildFromResource. Both build paths run desaturateInPlace
 * and then registerDynamic. Any id that fails is kept in FAILED and returned unchanged until
 * invalidate or clearAll removes it.
 */
package chrono.entity.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从给定的彩色 ResourceLocation 派生等尺寸/结构的 "gray/..." 版本纹理，
 * 并注册到 TextureManager 复用。
 *
 * <p>用法：</p>
 * <pre>{@code
 *   ResourceLocation gray = GrayTextureCache.getGrayVersion(originalTex);
 *   buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(gray));
 * }</pre>
 */
public final class GrayTextureCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("chrono-gray-cache");
    private static final String GRAY_PREFIX = "gray/";

    /** Rec.709 亮度系数。 */
    private static final float LUM_R = 0.2126f;
    private static final float LUM_G = 0.7152f;
    private static final float LUM_B = 0.0722f;

    /** 原始 RL -> 注册到 TextureManager 的灰度 RL。 */
    private static final Map<ResourceLocation, ResourceLocation> RESOURCE_CACHE = new ConcurrentHashMap<>();
    /** 原始 atlas RL -> 灰度 atlas RL（atlas 特殊路径，避免重复 readback）。 */
    private static final Map<ResourceLocation, ResourceLocation> ATLAS_CACHE = new ConcurrentHashMap<>();
    /** 已经尝试过失败的纹理，避免反复 readback。 */
    private static final Set<ResourceLocation> FAILED = ConcurrentHashMap.newKeySet();

    private GrayTextureCache() {}

    // ---------- 对外 API ----------

    /**
     * 返回指定纹理的灰度版本 RL。首次调用时触发图像读取 + 亮度归一化，
     * 并以 {@code chrono:gray/<ns>/<path>} 为 key 将 DynamicTexture 注册。
     *
     * @return 灰度版本 RL；若失败，返回原 RL（保留彩色展示）。
     */
    public static ResourceLocation getGrayVersion(ResourceLocation original) {
        if (original == null) return null;
        // FAILED is checked before either cache, so a texture that failed once is handed back in
        // color without another read attempt.
        if (FAILED.contains(original)) return original;

        ResourceLocation cached = RESOURCE_CACHE.get(original);
        if (cached != null) return cached;

        // atlas 纹理单独走 TextureManager readback（readback 只能 render thread）
        if (isAtlas(original)) {
            // Atlas paths never reach buildFromResource; their gray id is cached by getGrayAtlas,
            // which also writes it into RESOURCE_CACHE.
            return getGrayAtlas(original);
        }

        try {
            ResourceLocation gray = buildFromResource(original);
            if (gray != null) {
                RESOURCE_CACHE.put(original, gray);
                return gray;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to build gray version for {}: {}", original, e.toString());
        }
        // Reached when the resource is absent (buildFromResource returned null) or when building
        // threw.
        FAILED.add(original);
        return original;
    }

    /**
     * Atlas（如 blocks 地图集）专用版本：动态从 TextureAtlas 上 readback 后构造灰度图。
     * 只有在 render thread 调用时才能拿到结果。失败时返回原 atlas RL。
     */
    public static ResourceLocation getGrayAtlas(ResourceLocation atlasLocation) {
        if (atlasLocation == null) return null;
        if (FAILED.contains(atlasLocation)) return atlasLocation;

        ResourceLocation cached = ATLAS_CACHE.get(atlasLocation);
        if (cached != null) return cached;

        try {
            // Off the render thread, buildFromAtlas queues its readback and returns null, so that
            // call reaches the FAILED branch below.
            ResourceLocation gray = buildFromAtlas(atlasLocation);
            if (gray != null) {
                // The id goes into both maps: RESOURCE_CACHE lets a later getGrayVersion find it,
                // and clearAll releases only the values in RESOURCE_CACHE.
                ATLAS_CACHE.put(atlasLocation, gray);
                // atlas 更新后可能需要清缓存重新生成。这个简单版本不做自动重新生成。
                RESOURCE_CACHE.put(atlasLocation, gray);
                return gray;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to build gray atlas for {}: {}", atlasLocation, e.toString());
        }
        FAILED.add(atlasLocation);
        return atlasLocation;
    }

    /**
     * 清除某个纹理的灰度缓存，下次 {@link #getGrayVersion} 会重新生成。
     */
    public static void invalidate(ResourceLocation original) {
        // Entries are dropped from all three collections, but only an id found in RESOURCE_CACHE
        // is passed on to m_118513_. Exceptions from that call are ignored.
        ResourceLocation gray = RESOURCE_CACHE.remove(original);
        ATLAS_CACHE.remove(original);
        FAILED.remove(original);
        if (gray != null) {
            try {
                Minecraft.m_91087_().m_91097_().m_118513_(gray);
            } catch (Exception ignored) {}
        }
    }

    /** 清除全部灰度缓存并释放已注册的灰度纹理。 */
    public static void clearAll() {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // Atlas entries are covered here as well, because getGrayAtlas writes each gray atlas into
        // RESOURCE_CACHE.
        for (ResourceLocation gray : RESOURCE_CACHE.values()) {
            try { tm.m_118513_(gray); } catch (Exception ignored) {}
        }
        RESOURCE_CACHE.clear();
        ATLAS_CACHE.clear();
        FAILED.clear();
    }

    // ---------- 内部：资源式输入 ----------

    private static boolean isAtlas(ResourceLocation location) {
        // Atlas detection depends only on this path prefix; the namespace is not checked.
        return location.m_135815_().startsWith("textures/atlas/");
    }

    private static ResourceLocation buildFromResource(ResourceLocation original) throws Exception {
        // An empty Optional makes this method return null, and getGrayVersion then records the id
        // in FAILED.
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(original);
        if (resource.isEmpty()) {
            return null;
        }

        NativeImage image;
        // Only the stream is closed here. The decoded image is passed to the DynamicTexture below.
        try (InputStream in = resource.get().m_215507_()) {
            image = NativeImage.m_85058_(in);
        }

        desaturateInPlace(image);
        DynamicTexture dyn = new DynamicTexture(image);

        // For example, minecraft:textures/entity/pig.png becomes
        // chrono:gray/minecraft/textures/entity/pig.png.
        ResourceLocation grayId = grayIdOf(original);
        registerDynamic(grayId, dyn);
        return grayId;
    }

    // ---------- 内部：atlas 输入（readback） ----------

    /**
     * readback atlas 纹理并构造灰度 DynamicTexture。
     * 只有在 render thread 执行才会返回结果；readback 要 GL 调用生成 NativeImage 再回 CPU。
     */
    private static ResourceLocation buildFromAtlas(ResourceLocation atlasLocation) {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        AbstractTexture tex = tm.m_118506_(atlasLocation);
        if (tex == null) return null;

        // 通过纹理内部 id 绑定纹理，查询尺寸后把内容下载到 NativeImage
        NativeImage[] copy = new NativeImage[1];

        // Binds the atlas GL id, reads the width and height of level 0, allocates an RGBA image of
        // that size and calls m_85045_ on it. The result goes out through the one-element copy
        // array because a lambda cannot assign a local variable.
        Runnable grab = () -> {
            try {
                int glId = tex.m_117963_();
                GlStateManager._bindTexture(glId);
                int width = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
                int height = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
                // If the size is zero or negative, copy[0] stays null and buildFromAtlas returns
                // null.
                if (width <= 0 || height <= 0) return;
                NativeImage img = new NativeImage(NativeImage.Format.RGBA, width, height, false);
                img.m_85045_(0, false);
                copy[0] = img;
            } catch (Throwable t) {
                LOGGER.warn("Atlas readback failed for {}: {}", atlasLocation, t.toString());
            }
        };

        if (RenderSystem.isOnRenderThread()) {
            grab.run();
        } else {
            // 不在 render thread：排队到 render thread 执行，结果无法同步拿到
            RenderSystem.recordRenderCall(grab::run);
            // This call returns at once; it does not read the image from the queued run.
            return null;
        }

        if (copy[0] == null) return null;
        desaturateInPlace(copy[0]);
        DynamicTexture dyn = new DynamicTexture(copy[0]);
        ResourceLocation grayId = grayIdOf(atlasLocation);
        registerDynamic(grayId, dyn);
        return grayId;
    }

    // ---------- 内部：注册 ----------

    private static void registerDynamic(ResourceLocation id, DynamicTexture texture) {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // Off the render thread, registration is queued while the gray id is still returned at
        // once, so the id can be handed out before its texture is registered.
        Runnable register = () -> tm.m_118495_(id, texture);
        if (RenderSystem.isOnRenderThread()) {
            register.run();
        } else {
            RenderSystem.recordRenderCall(register::run);
        }
    }

    /**
     * 灰度纹理的 ResourceLocation —— 命名空间 chrono，路径为 "gray/" + 原命名空间 + "/" + 原路径。
     */
    private static ResourceLocation grayIdOf(ResourceLocation original) {
        String path = GRAY_PREFIX + original.m_135827_() + "/" + original.m_135815_();
        return new ResourceLocation("chrono", path);
    }

    // ---------- 内部：灰度化 ----------

    /** 原地把 NativeImage 每个像素归一化为 Rec.709 luminance。保留 alpha。 */
    private static void desaturateInPlace(NativeImage image) {
        int w = image.m_84982_();
        int h = image.m_85084_();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixel is unpacked with alpha in the top byte and r in the lowest byte.
                // Worked example: r=200, g=100, b=50 gives 42.52 + 71.52 + 3.61 = 117.65, which
                // rounds to 118. Channel order does not matter for the output because all three
                // channels get the same value.
                int argb = image.m_84985_(x, y);
                int a = (argb >> 24) & 0xFF;
                int b = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int r = argb & 0xFF;
                // Fully transparent pixels are skipped and keep their original bytes.
                if (a == 0) continue;

                float lumF = LUM_R * r + LUM_G * g + LUM_B * b;
                // The clamp keeps float rounding inside 0..255 before the value is shifted into
                // each channel.
                int lum = Math.min(255, Math.max(0, Math.round(lumF)));
                int out = (a << 24) | (lum << 16) | (lum << 8) | lum;
                image.m_84988_(x, y, out);
            }
        }
    }
}
