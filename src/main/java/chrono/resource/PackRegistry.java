/*
 * Adds one client resource pack, backed by ResourcePack over the chrono mod file, whenever Forge
 * gathers pack finders. Only the client resource stage is handled: the mod file is looked up once
 * per event and captured by a repository source lambda, which builds the Pack and hands it to the
 * consumer.
 */
package chrono.resource;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.locating.IModFile;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD)
public class PackRegistry {
    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Data pack gathering falls through with nothing added.
        if (event.getPackType() == PackType.CLIENT_RESOURCES) {
            IModFile modFile = ModList.get().getModFileById("chrono").getFile();

            event.addRepositorySource(consumer -> {
                // The factory ignores the id it receives and builds a new ResourcePack over the
                // captured mod file on every call, and Pack.Position.TOP puts this pack at the top
                // of the order.
                Pack pack = Pack.m_245512_(
                        "chrono_priority_resources",
                        Component.m_237113_("Chrono Priority Resources"),
                        true,
                        id -> new ResourcePack(modFile),
                        new Pack.Info(
                                Component.m_237113_("Chrono Priority Resources"),
                                15,
                                FeatureFlagSet.m_246902_()
                        ),
                        PackType.CLIENT_RESOURCES,
                        Pack.Position.TOP,
                        true,
                        PackSource.f_10528_
                );
                consumer.accept(pack);
            });
        }
    }
}
