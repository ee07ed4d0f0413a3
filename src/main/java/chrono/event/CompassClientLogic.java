/*
 * Client-side compass behaviour built on KeyLocationManager. Using the item cycles the tracked
 * target, and holding it reports the locked target on the action bar. The model angle is computed
 * from the entity's position and facing toward the locked block. Index 5 stands for the altar and
 * stays hidden until all parts are collected.
 */
package chrono.event;

import chrono.world.KeyLocationManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CompassClientLogic {

    /**
     * Wall-clock milliseconds of the most recent onUseOnClient call.
     */
    public static long lastSwitchTime = 0;
    
    public static void onUseOnClient(Player player) {
        KeyLocationManager.cycleTarget();
        lastSwitchTime = System.currentTimeMillis();

        BlockPos current = KeyLocationManager.getLocked();
        // The index is read after cycleTarget, so the message names the newly selected target, not
        // the previous one.
        int newIndex = KeyLocationManager.getCurrentIndex();
        
        if (current != null) {
            displayIndexMapping(player, current, newIndex);
        }

    }

    public static void handleInventoryTick(Player player, ItemStack stack, boolean isHolding) {
        if (isHolding && player.m_6047_()) {
            int currentIndex = KeyLocationManager.getCurrentIndex();
            boolean allCollected = KeyLocationManager.allPartsCollected();

            // Index 5 is the altar
            if (!allCollected && currentIndex == 5) {
                player.m_5661_(Component.m_237113_("§4Altar coordinates locked... Collect all fragments first!"), true);
                return;
            }

            BlockPos currentPos = KeyLocationManager.getLocked();
            if (currentPos != null) {
                displayIndexMapping(player, currentPos, currentIndex);
            }
        } 
        else if (isHolding) {
            player.m_5661_(Component.m_237119_(), true);
        }
    }

    public static void displayIndexMapping(Player player, BlockPos pos, int index) {
        
   
        // Indices outside 0..5 fall back to the generic "Target" label.
        String typeName = switch (index) {
            case 0 -> "Maltruant Part I";
            case 1 -> "Maltruant Part II";
            case 2 -> "Maltruant Key";
            case 3 -> "Maltruant Gear";
            case 4 -> "Maltruant Hex";
            case 5 -> "Maltruant Altar";
            default -> "Target";
        };

        player.m_5661_(Component.m_237113_("Located : §4" + typeName + "§f"), true);
    }

    public static BlockPos getTargetPos() {
        return KeyLocationManager.getLocked();
    }

    public static boolean canSeeTarget(int index) {
        if (index == 5) {
            return KeyLocationManager.allPartsCollected();
        }
        return true; 
    }

    

    public static float calculateCompassAngle(ItemStack stack, ClientLevel level, LivingEntity entity) {
        if (level == null || entity == null) return 1.0F;
        // A direction is reported only when the stack is one of the two returned by m_21205_ and
        // m_21206_. Otherwise the result is 1.0, the value used for every no-target case.
        if (entity.m_21205_() != stack && entity.m_21206_() != stack) return 1.0F;

        BlockPos target = getTargetPos();
        if (target == null) return 1.0F;

        if (KeyLocationManager.getCurrentIndex() == 5 
            && !KeyLocationManager.allPartsCollected()) {
            return 1.0F;
        }

        double dx = (target.m_123341_() + 0.5) - entity.m_20185_();
        double dz = (target.m_123343_() + 0.5) - entity.m_20189_();
        
        // The angle is the bearing to the block centre in turns minus the yaw in turns. A target
        // 10 blocks along +z with yaw 0 gives atan2(10, 0) / 2π = 0.25, and yaw 90 brings it to 0.
        double angle = Math.atan2(dz, dx) / (Math.PI * 2);
        double entityYaw = entity.m_146908_() / 360.0;
        angle -= entityYaw;

        angle = Mth.m_14091_((float) angle, 1.0F);

        // Wrapped angles below 0 or above 0.55 are reported as 1.0, the same as having no target.
        if (angle < 0.0 || angle > 0.55F) return 1.0F;
        return (float) angle;
    }
}
