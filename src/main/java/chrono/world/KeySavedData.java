/*
 * Keeps per-level state that must survive restarts: six generation flags, six slot positions,
 * trigger flags for the first five slots, the last trigger time, and two sets of long keys for
 * raid and crash sites. load rebuilds an instance from a compound tag, and the save override
 * writes the same keys back, so a new key has to be added to both. The setters mark the data dirty
 * so the level's storage writes it out, and get returns the single shared instance stored under
 * one name.
 */
package chrono.world;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class KeySavedData extends SavedData {

    public boolean partiGen = false;
    public boolean partiiGen = false;
    public boolean keyGen = false;
    public boolean gearGen = false;
    public boolean hexGen = false;
    public boolean altarGen = false;

    /**
     * Six positions, indexed 0 to 5; a null entry means the slot is unset, and it is neither
     * written nor restored.
     */
    private final BlockPos[] slots = new BlockPos[6];
    /**
     * Only slots 0 to 4 have a trigger flag; slot 5 has none.
     */
    private final boolean[] triggeredSlots = new boolean[5];
    private long lastTriggerTime = 0;
    private final Set<Long> firedRaidLocations = new HashSet<>();
    private final Set<Long> processedCrashSiteLocations = new HashSet<>(); // Track crash sites already processed

    public KeySavedData(){
    }

    public static KeySavedData load(CompoundTag nbt){
        KeySavedData data = new KeySavedData();
        
        data.partiGen = nbt.m_128471_("partiGen");
        data.partiiGen = nbt.m_128471_("partiiGen");
        data.keyGen = nbt.m_128471_("keyGen");
        data.gearGen = nbt.m_128471_("gearGen");
        data.hexGen = nbt.m_128471_("hexGen");
        data.altarGen = nbt.m_128471_("altarGen");

        // An absent pos key leaves the entry null, so a slot that was cleared before saving stays
        // cleared after loading.
        for(int i = 0; i < data.slots.length; i++){
            if(nbt.m_128441_("pos_" + i)) {
                data.slots[i] = NbtUtils.m_129239_(nbt.m_128469_("pos_" + i));
            }
        }

        for(int i = 0; i < 5; i++){
            data.triggeredSlots[i] = nbt.m_128471_("triggered_" + i);
        }

        data.lastTriggerTime = nbt.m_128454_("lastTriggerTime");

        // 9 = list tag type, 4 = long tag type
        if(nbt.m_128425_("firedRaids", 9)){
            ListTag list = nbt.m_128437_("firedRaids", 4);
            for(int i = 0; i < list.size(); i++){
                data.firedRaidLocations.add(((LongTag) list.get(i)).m_7046_());
            }
        }

        if(nbt.m_128425_("processedCrashSites", 9)){
            ListTag list = nbt.m_128437_("processedCrashSites", 4);
            for(int i = 0; i < list.size(); i++){
                data.processedCrashSiteLocations.add(((LongTag) list.get(i)).m_7046_());
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag nbt){
        nbt.m_128379_("partiGen", partiGen);
        nbt.m_128379_("partiiGen", partiiGen);
        nbt.m_128379_("keyGen", keyGen);
        nbt.m_128379_("gearGen", gearGen);
        nbt.m_128379_("hexGen", hexGen);
        nbt.m_128379_("altarGen", altarGen);

        for(int i = 0; i < slots.length; i++){
            if(slots[i] != null) {
                nbt.m_128365_("pos_" + i, NbtUtils.m_129224_(slots[i]));
            }
        }

        for(int i = 0; i < 5; i++){
            nbt.m_128379_("triggered_" + i, triggeredSlots[i]);
        }

        nbt.m_128356_("lastTriggerTime", lastTriggerTime);

        // Set order is not kept, but the sets are only used to test membership, so the list order
        // does not matter.
        ListTag raidList = new ListTag();
        for(Long key : firedRaidLocations){
            raidList.add(LongTag.m_128882_(key));
        }
        nbt.m_128365_("firedRaids", raidList);

        ListTag crashSiteList = new ListTag();
        for(Long key : processedCrashSiteLocations){
            crashSiteList.add(LongTag.m_128882_(key));
        }
        nbt.m_128365_("processedCrashSites", crashSiteList);

        return nbt;
    }

    public long getLastTriggerTime(){
        return lastTriggerTime;
    }

    public void setLastTriggerTime(long time){
        lastTriggerTime = time;
        // Marking dirty is what makes the level persist the change; assigning the public flag
        // fields directly does not do this.
        m_77762_();
    }

    public boolean isSlotTriggered(int i){
        // Out-of-range indices, including 5, read as false instead of throwing.
        return i >= 0 && i < 5 && triggeredSlots[i];
    }

    public void setSlotTriggered(int i, boolean state){
        // Writes outside 0 to 4 are ignored silently and do not mark the data dirty.
        if(i >= 0 && i < 5){
            triggeredSlots[i] = state;
            m_77762_();
        }
    }

    /**
     * Unlike the trigger accessors, this index is not range-checked, so any value outside 0 to 5
     * throws.
     */
    public BlockPos getSlot(int i){
        return slots[i];
    }

    public void setSlot(int i, BlockPos pos){
        slots[i] = pos;
        m_77762_();
    }

    public boolean isRaidEncounterFired(BlockPos center){
        // Positions are compared in their packed long form, so two BlockPos objects with the same
        // coordinates match.
        return center != null && firedRaidLocations.contains(center.m_121878_());
    }

    public void markRaidEncounterFired(BlockPos center){
        if(center == null){
            return;
        }
        // add returns false for a key already present, so marking the same center twice does not
        // dirty the data again.
        if(firedRaidLocations.add(center.m_121878_())){
            m_77762_();
        }
    }

    public void clearFiredRaidLocations(){
        if(!firedRaidLocations.isEmpty()){
            firedRaidLocations.clear();
            m_77762_();
        }
    }

    public boolean isCrashSiteProcessed(long crashSiteKey){
        return processedCrashSiteLocations.contains(crashSiteKey);
    }

    public void markCrashSiteProcessed(long crashSiteKey){
        if(processedCrashSiteLocations.add(crashSiteKey)){
            m_77762_();
        }
    }

    /**
     * Every caller on the same level shares the instance stored under this name: load runs when
     * saved data exists, and the no-argument constructor runs otherwise.
     */
    public static KeySavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                KeySavedData::load,
                KeySavedData::new,
                "chrono_world_data"
        );
    }
}
