package chrono.time;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * 動畫狀態提供者接口
 * 
 * 用於快照系統記錄和恢復實體的動畫狀態。
 */
public interface AnimationStateProvider {
    
    /**
     * 獲取實體的當前動畫狀態（用於快照記錄）
     * @return 動畫名稱到時間值的映射，默認為空
     */
    default Map<String, Integer> chrono$getAnimationStates() {
        return Map.of();
    }
    
    /**
     * 設置指定動畫的時間（用於快照恢復）
     * @param animName 動畫名稱
     * @param tick 時間值
     */
    default void chrono$setAnimationState(String animName, int tick) {
        // 默認實現為空，子類可以覆寫
    }
    
    /**
     * 清除所有動畫狀態
     */
    default void chrono$clearAnimationStates() {
        // 默認實現為空，子類可以覆寫
    }
    
    /**
     * 獲取行走速度（limbSwing）的當前值
     * @return 行走速度
     */
    float chrono$getLimbSwing();
    
    /**
     * 獲取行走幅度（limbSwingAmount）的當前值
     * @return 行走幅度
     */
    float chrono$getLimbSwingAmount();
    
    /**
     * 設置行走速度
     * @param swing 速度值
     * @param amount 幅度值
     */
    default void chrono$setLimbSwing(float swing, float amount) {
        // 默認實現為空，子類可以覆寫
    }
    
    /**
     * 標記此實體是否支持動畫記錄
     * @return true 如果支持動畫記錄與恢復
     */
    boolean chrono$supportsAnimationRewind();
    
    /**
     * 讀取並創建動畫狀態記錄
     * @param entity 要記錄的實體
     * @return 狀態記錄，如果實體不支持則返回 null
     */
    @Nullable
    static AnimationStateRecord createRecord(Entity entity) {
        // Only entities that implement this interface and opt in get a record; every other entity
        // yields null.
        if (entity instanceof AnimationStateProvider provider && provider.chrono$supportsAnimationRewind()) {
            // Can still return null when the entity shows too little motion to be worth storing.
            return AnimationStateRecord.fromEntity(entity);
        }
        return null;
    }
    
    /**
     * 應用動畫狀態記錄到實體
     * @param entity 要恢復的實體
     * @param record 要應用的記錄
     */
    static void restoreRecord(Entity entity, @Nullable AnimationStateRecord record) {
        // A null record means nothing was captured, so restoring leaves the entity unchanged.
        if (record == null) {
            return;
        }
        // Empty records are skipped so that zero values never overwrite live state.
        if (!record.isEmpty()) {
            record.applyToEntity(entity);
        }
    }
}
