/*
 * Registers a spawn egg whose mob arrives through a time portal summon rather than being spawned
 * directly, and which shows a translated tooltip line. The egg sits in its own deferred item
 * register, so register must be given the mod event bus for the item to exist. The entity type is
 * resolved when the item is built and again at each use.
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

public class SubdoraSpawnEggItem {
    /**
     * Separate register under the chrono namespace; its entries are created only after register
     * hooks it to the event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    /**
     * The supplier runs at registration time, so the register builds the anonymous subclass once.
     */
    public static final RegistryObject<Item> SUBDORA_SPAWN_EGG = ITEMS.register("subdora_spawn_egg", () ->
            new ForgeSpawnEggItem(EntityRegistry.SUBDORA, -1, -1, new Item.Properties()) {

                @Override
                public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
                    // One grey italic translated line, placed before the base egg's tooltip.
                    tooltip.add(Component.m_237115_("item.chrono.subdora_spawn_egg.description")
                            .m_130940_(ChatFormatting.GRAY)
                            .m_130940_(ChatFormatting.ITALIC));
                    super.m_7373_(stack, level, tooltip, flag);
                }

                @Nonnull
                @Override
                public InteractionResult m_6225_(@Nonnull UseOnContext context) {
                    // Server only: the summon is placed one block above the clicked block,
                    // whichever face was clicked.
                    if (!context.m_43725_().m_5776_()) {
                        ServerLevel level = (ServerLevel) context.m_43725_();
                        BlockPos pos = context.m_8083_();
                        Player player = context.m_43723_();
                        EntityType<? extends net.minecraft.world.entity.Mob> entityType = EntityRegistry.SUBDORA.get();
                        TimePortalSummon.summon(level, pos.m_7494_(), entityType);

                        // The egg is used up only for a known player outside creative mode; with
                        // no player nothing is removed.
                        if (player != null && !player.m_7500_()) {
                            context.m_43722_().m_41774_(1);
                        }

                        return InteractionResult.SUCCESS;
                    }

                    // The client also reports success, the same result the server returns.
                    return InteractionResult.SUCCESS;
                }
            });

    /**
     * Must be called with the mod event bus during setup so ITEMS can add the egg.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
