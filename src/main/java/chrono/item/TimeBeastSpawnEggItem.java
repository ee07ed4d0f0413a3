/*
 * Registers a spawn egg for the time beast that calls its mob in through a time portal summon and
 * adds a translated tooltip line. It has its own deferred item register under the chrono
 * namespace, which register attaches to the mod event bus. The entity type is looked up from
 * EntityRegistry each time the egg is used.
 */
package chrono.item;

import chrono.entity.EntityRegistry;
import chrono.entity.util.TimePortalSummon;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TimeBeastSpawnEggItem {
    /**
     * Entries in this register exist only once register has been called with the event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    /**
     * The supplier is run by the register, which builds the anonymous egg subclass once.
     */
    public static final RegistryObject<Item> TIME_BEAST_SPAWN_EGG = ITEMS.register("time_beast_spawn_egg", () ->
            new ForgeSpawnEggItem(EntityRegistry.TIME_BEAST, -1, -1, new Item.Properties()) {

                @Override
                public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
                    // Adds one grey italic translated line ahead of the base egg's own tooltip.
                    tooltip.add(Component.m_237115_("item.chrono.time_beast_spawn_egg.description")
                            .m_130940_(ChatFormatting.GRAY)
                            .m_130940_(ChatFormatting.ITALIC));
                    super.m_7373_(stack, level, tooltip, flag);
                }

                @Nonnull
                @Override
                public InteractionResult m_6225_(@Nonnull UseOnContext context) {
                    // Only the server summons; the target spot is the block above the clicked one,
                    // regardless of the clicked face.
                    if (!context.m_43725_().m_5776_()) {
                        ServerLevel level = (ServerLevel) context.m_43725_();
                        BlockPos pos = context.m_8083_();
                        Player player = context.m_43723_();
                        EntityType<? extends net.minecraft.world.entity.Mob> entityType = EntityRegistry.TIME_BEAST.get();
                        TimePortalSummon.summon(level, pos.m_7494_(), entityType);

                        // Creative players and uses without a player keep the egg; anyone else
                        // loses one.
                        if (player != null && !player.m_7500_()) {
                            context.m_43722_().m_41774_(1);
                        }

                        return InteractionResult.SUCCESS;
                    }

                    // The client passes here, while the server returns success after summoning.
                    return InteractionResult.PASS;
                }
            });

    /**
     * Hooks ITEMS to the given event bus; without this call the egg is never registered.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
