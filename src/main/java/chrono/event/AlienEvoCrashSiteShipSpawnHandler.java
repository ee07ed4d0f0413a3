/*
 * When a freshly generated chunk loads on the server and the alienevo mod is present, waits 20
 * ticks and then looks for that mod's crash_site structure starting in the chunk. Each crash site
 * is recorded in KeySavedData under a key taken from its chunk position, so it is judged once per
 * world. Each new site gets a 0.001 chance to spawn a ship. The ship stands on the world surface
 * at a random column inside the structure bounds, or at the bounds' center when that column's
 * height is not above the level's minimum.
 */
package chrono.event;

import chrono.entity.EntityRegistry;
import chrono.entity.ShipEntity;
import chrono.entity.util.ChronoScheduler;
import chrono.world.KeySavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AlienEvoCrashSiteShipSpawnHandler {
    private static final ResourceKey<Structure> CRASH_SITE_STRUCTURE =
            ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("alienevo", "crash_site"));
    /**
     * 0.001 works out to about one ship per thousand crash sites.
     */
    private static final double SHIP_SPAWN_CHANCE = 0.001D;
    private static final int STRUCTURE_CHECK_DELAY_TICKS = 20;

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Previously generated chunks and non-server levels are skipped, so reloading a chunk
        // never triggers a new roll.
        if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ModList.get().isLoaded("alienevo")) {
            return;
        }
        ChunkPos chunkPos = event.getChunk().m_7697_();
        // The chunk position is captured so the deferred lambda can query that chunk's structure
        // starts after the load event is over.
        ChronoScheduler.runLater(level, STRUCTURE_CHECK_DELAY_TICKS, () -> processChunk(level, chunkPos));
    }

    private static void processChunk(ServerLevel level, ChunkPos chunkPos) {
        Structure crashSite = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(CRASH_SITE_STRUCTURE);
        // If the structure is absent from the registry, nothing happens.
        if (crashSite == null) {
            return;
        }
        StructureManager structureManager = level.m_215010_();
        List<StructureStart> starts = structureManager.m_220477_(chunkPos, structure -> structure == crashSite);
        if (starts.isEmpty()) {
            return;
        }
        KeySavedData data = KeySavedData.get(level);
        for (StructureStart start : starts) {
            // Starts failing this check are skipped without being marked, so a later new chunk
            // covering them can still process them.
            if (!start.m_73603_()) {
                continue;
            }
            long crashSiteKey = start.m_163625_().m_45588_();
            if (data.isCrashSiteProcessed(crashSiteKey)) {
                continue;
            }
            // Marking happens before the chance roll, so a site that loses the roll is never
            // rolled again.
            data.markCrashSiteProcessed(crashSiteKey);
            if (level.f_46441_.m_188500_() < SHIP_SPAWN_CHANCE) {
                spawnWildShip(level, start);
            }
        }
    }

    private static void spawnWildShip(ServerLevel level, StructureStart start) {
        ShipEntity ship = EntityRegistry.SHIP.get().m_20615_(level);
        if (ship == null) {
            return;
        }
        BoundingBox bounds = start.m_73601_();
        BlockPos center = bounds.m_162394_();
        RandomSource random = level.f_46441_;
        int x = randomBetween(random, bounds.m_162395_(), bounds.m_162399_());
        int z = randomBetween(random, bounds.m_162398_(), bounds.m_162401_());
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        // The center column is used as is, even if it also lies at or below the minimum height.
        if (y <= level.m_141937_()) {
            x = center.m_123341_();
            z = center.m_123343_();
            y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        }
        ship.m_7678_(x + 0.5D, y, z + 0.5D, random.m_188501_() * 360.0F, 0.0F);
        ship.m_6518_(level, level.m_6436_(ship.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        ship.m_21530_();
        level.m_7967_(ship);
    }

    private static int randomBetween(RandomSource random, int min, int max) {
        if (max <= min) {
            return min;
        }
        // Both bounds are inclusive: min 3 and max 5 add a draw below 3 to 3, giving 3, 4 or 5. An
        // empty or inverted range returns min.
        return min + random.m_188503_(max - min + 1);
    }
}
