/*
 * Holds a living entity's walk speed, walk position and swing progress for snapshots, and packs
 * them into a small NBT tag. fromEntity reads the three values and returns null when there is
 * neither walk speed above 0.01 nor a positive swing progress. applyToEntity writes back only a
 * positive swing progress. The walk values are stored and reloaded but are not applied.
 */
package chrono.time;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 動畫狀態記錄類
 * 
 * 用於在快照中保存實體的動畫狀態
 */
public class AnimationStateRecord {
    private float walkSpeed = 0f;
    private float walkPosition = 0f;
    private int swingProgress = 0;
    
    public AnimationStateRecord() {
    }
    
    /**
     * 從實體創建記錄
     */
    public static AnimationStateRecord fromEntity(Entity entity) {
        float walkSpeed = 0f;
        float walkPosition = 0f;
        int swingProgress = 0;
        
        if (entity instanceof LivingEntity living) {
            walkSpeed = living.f_267362_.m_267731_();
            walkPosition = living.f_267362_.m_267756_();
            swingProgress = living.f_20913_;
        }

        // Returns null rather than an empty record, so callers must null-check. Non-living
        // entities always land here, since all three values stay zero.
        if (walkSpeed > 0.01f || swingProgress > 0) {
            return new AnimationStateRecord(walkSpeed, walkPosition, swingProgress);
        }

        return null;
    }
    
    /**
     * 構造函數
     */
    public AnimationStateRecord(float walkSpeed, float walkPosition, int swingProgress) {
        this.walkSpeed = walkSpeed;
        this.walkPosition = walkPosition;
        this.swingProgress = swingProgress;
    }
    
    /**
     * 應用到實體
     */
    public void applyToEntity(Entity entity) {
        if (entity instanceof LivingEntity living) {
            // 只恢復非零的揮擊進度，不恢復行走速度
            if (swingProgress > 0) {
                living.f_20913_ = swingProgress;
            }
        }
    }
    
    // Getters
    public float getWalkSpeed() { return walkSpeed; }
    public float getWalkPosition() { return walkPosition; }
    public int getSwingProgress() { return swingProgress; }
    
    /**
     * 保存到NBT
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // 使用緊湊編碼: 將兩個float編碼到一個int中，位16-23: walkSpeed
        // 位0-15: walkPosition
        int anim = 0;
        // Both values are scaled by 100 and truncated to an int; only the low 8 and low 16 bits
        // are kept. Example: walkSpeed 0.5 gives 50 in bits 16-23, and walkPosition 12.34 gives
        // 1234 in bits 0-15.
        anim |= ((int)(walkSpeed * 100) & 0xFF) << 16;
        anim |= ((int)(walkPosition * 100) & 0xFFFF);

        tag.m_128405_("w", anim);

        // 揮擊進度使用byte存儲
        if (swingProgress > 0) {
            // The byte cast keeps the low 8 bits; load masks with 0xFF, so values 1 to 255 come
            // back unchanged.
            tag.m_128344_("s", (byte)swingProgress);
        }

        return tag;
    }

    /**
     * 從NBT加載
     */
    public static AnimationStateRecord load(CompoundTag tag) {
        AnimationStateRecord record = new AnimationStateRecord();

        // 解碼動畫屬性
        if (tag.m_128441_("w")) {
            int anim = tag.m_128451_("w");
            // Reverses save: anim 0x3204D2 gives (0x32 = 50) / 100 = 0.5 and (0x4D2 = 1234) / 100
            // = 12.34.
            record.walkSpeed = ((anim >> 16) & 0xFF) / 100.0f;
            record.walkPosition = (anim & 0xFFFF) / 100.0f;
        }

        // 揮擊進度
        if (tag.m_128441_("s")) {
            record.swingProgress = tag.m_128445_("s") & 0xFF;
        }

        return record;
    }
    
    /**
     * 檢查是否為空記錄
     */
    public boolean isEmpty() {
        return walkSpeed < 0.01f && swingProgress == 0;
    }
}
