/*
 * For the four EntityRegistry types, the injected method returns Optional.empty(), so callers
 * receive no Mob, while the summon goes through TimePortalSummon. Every other type falls through
 * to the original method unchanged.
 */
package chrono.mixin.common;

import chrono.entity.EntityRegistry;
import chrono.entity.util.TimePortalSummon;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpawnEggItem.class)
public class SpawnEggMixin {

    /**
     * For the Maltruant, Exo Skull, Time Beast and Subdora, {@code spawnOffspringFromSpawnEgg} is
     * cancelled and the mob is summoned through {@link TimePortalSummon} at the given position instead.
     */
    @Inject(method = "spawnOffspringFromSpawnEgg", at = @At("HEAD"), cancellable = true)
    private void chrono$onEggSpawn(Player player, Mob parent, EntityType<? extends Mob> type, ServerLevel level, Vec3 pos, ItemStack stack, CallbackInfoReturnable<Optional<Mob>> cir) {
        // The four checks use identity comparison and stop at the first match.
        if (type == EntityRegistry.MALTRUANT.get() || type == EntityRegistry.EXO_SKULL.get() || type == EntityRegistry.TIME_BEAST.get() || type == EntityRegistry.SUBDORA.get()) {
            // BlockPos.m_274446_ maps the Vec3 to a BlockPos; the player, parent mob and stack are
            // not used.
            TimePortalSummon.summon(level, BlockPos.m_274446_(pos), type);
            // The empty Optional is returned even though a summon was requested, so no Mob is
            // passed back from this call.
            cir.setReturnValue(Optional.empty());
        }
    }
}
