/*
 * Registers the Maltruant spawn egg on a second DeferredRegister in the "chrono" namespace,
 * separate from ItemRegistry.ITEMS, so this class's register(IEventBus) needs its own call on the
 * mod bus. The egg is an anonymous ForgeSpawnEggItem subclass with two overrides: one adds a
 * description line to the tooltip, the other handles use on a block server-side and consumes one
 * egg.
 */
package chrono.item;

import chrono.entity.EntityRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Maltruant spawn egg.
 *
 * Using it on a block does not spawn the mob directly; instead it calls
 * TimePortalSummon.summon() above the clicked block, which brings Maltruant
 * in through a time portal.
 */
public class MaltruantSpawnEggItem {
    /**
     * The entry names here share the "chrono" namespace with ItemRegistry, so
     * "maltruant_spawn_egg" must not also be registered there.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    public static final RegistryObject<Item> MALTRUANT_SPAWN_EGG = ITEMS.register("maltruant_spawn_egg",
            () -> new ForgeSpawnEggItem(EntityRegistry.MALTRUANT, -1, -1, new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull java.util.List<Component> tooltip, @Nonnull TooltipFlag flag) {
                    // Uses its own key ending in .description, in the same GRAY and ITALIC style
                    // as ItemRegistry.TooltipItem. It is added before super, so it appears above
                    // the base lines.
                    tooltip.add(Component.m_237115_("item.chrono.maltruant_spawn_egg.description").m_130940_(net.minecraft.ChatFormatting.GRAY).m_130940_(net.minecraft.ChatFormatting.ITALIC));
                    super.m_7373_(stack, level, tooltip, flag);
                }

                @Nonnull
                @Override
                public net.minecraft.world.InteractionResult m_6225_(@Nonnull net.minecraft.world.item.context.UseOnContext ctx) {
                    // Only handle on server side, let client pass through
                    if (ctx.m_43725_().m_5776_()) return net.minecraft.world.InteractionResult.PASS;

                    // The cast is reached only after the m_5776_ check above has returned PASS, so
                    // the level here is expected to be a ServerLevel.
                    net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) ctx.m_43725_();
                    net.minecraft.core.BlockPos clickedPos = ctx.m_8083_();
                    net.minecraft.world.entity.player.Player player = ctx.m_43723_();

                    // The position is clickedPos.m_7494_(), an offset from the clicked block
                    // rather than the clicked block itself. The get() on MALTRUANT relies on
                    // entity registration being finished, which holds once the item can be used.
                    chrono.entity.util.TimePortalSummon.summon(serverLevel, clickedPos.m_7494_(), EntityRegistry.MALTRUANT.get());

                    // ctx.m_43723_() may be null, and in that case the stack is left untouched. A
                    // player passing m_7500_ also keeps the egg.
                    if (player != null && !player.m_7500_()) {
                        ctx.m_43722_().m_41774_(1);
                    }
                    // The summon call's outcome is not read, so SUCCESS follows every server-side
                    // use on a block.
                    return net.minecraft.world.InteractionResult.SUCCESS;
                }
            });

    /**
     * Call once with the mod event bus. Without it, the egg's supplier never runs and
     * MALTRUANT_SPAWN_EGG stays unfilled.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
