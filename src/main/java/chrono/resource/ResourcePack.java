/*
 * Serves pack resources from the chrono mod file, or from run/resources under the game directory
 * when the mod file path contains classes/java/main. Two exact aeo texture lookups are redirected
 * to chrono's own assets, read first through the class loader and then from the game directory.
 * Every other lookup goes to PathPackResources.
 */
package chrono.resource;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.resource.PathPackResources;

public class ResourcePack extends PathPackResources {

    public ResourcePack(IModFile modFile) {
        super("chrono_resources", true, getModResourcesPath(modFile));
    }

    /**
     * A file path containing classes/java/main switches the root to gamedir/run/resources, and any
     * other path is used directly as the pack root.
     */
    private static Path getModResourcesPath(IModFile modFile) {
        if (modFile.getFilePath().toString().contains("classes/java/main")) {
            return FMLPaths.GAMEDIR.get().resolve("run").resolve("resources");
        }
        return modFile.getFilePath();
    }

    @Override
    public @Nonnull IoSupplier<InputStream> m_214146_(@Nonnull PackType packType, @Nonnull ResourceLocation resourceLoc) {
        // The redirect happens only when m_135827_ is aeo and m_135815_ matches one of these two
        // strings exactly, so aeo with textures/models/sil/alien_88.png is read from
        // assets/chrono/textures/models/sil/alien_88.png, and any other aeo path goes to the
        // parent.
        if (resourceLoc.m_135827_().equals("aeo")) {
            if (resourceLoc.m_135815_().equals("textures/models/sil/alien_88.png")) {
                return getCustomResource("textures/models/sil/alien_88.png");
            }
            if (resourceLoc.m_135815_().equals("textures/models/sil_sel/alien_88.png")) {
                return getCustomResource("textures/models/sil_sel/alien_88.png");
            }
        }
        return super.m_214146_(packType, resourceLoc);
    }

    @SuppressWarnings("resource")
    private IoSupplier<InputStream> getCustomResource(String resourcePath) {
        // Nothing is opened until the supplier is called. The class loader copy wins,
        // gamedir/assets/chrono is read only when that copy is absent, and if neither exists
        // Files.newInputStream throws.
        return () -> {
            InputStream stream = getClass().getClassLoader().getResourceAsStream("assets/chrono/" + resourcePath);
            if (stream != null) {
                return stream;
            }
            Path filePath = FMLPaths.GAMEDIR.get().resolve("assets").resolve("chrono").resolve(resourcePath);
            return Files.newInputStream(filePath);
        };
    }

    @Override
    public @Nonnull Set<String> m_5698_(@Nonnull PackType packType) {
        return Set.of("chrono", "aeo");
    }

    @Override
    public void close() {
        super.close();
    }
}
