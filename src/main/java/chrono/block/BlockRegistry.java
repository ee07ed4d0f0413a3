/*
 * Registers the mod's blocks, items and block entity types on three deferred registers under the
 * "chrono" namespace, each held as a lazily resolved RegistryObject. The item and block entity
 * suppliers call get() on block RegistryObjects, so they can only run once the block register has
 * been filled, and register must be handed the mod event bus for any entry to exist.
 * TooltipBlockItem is the item form for the ash block and the time bomb. When dropped and landed
 * on the server, it places itself as its block and records the overwritten state with TimeManager,
 * and it also adds a translated tooltip line.
 */
package chrono.block;

import chrono.time.TimeManager;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registration state; every field is created when the class loads, before the
 * registers are attached to an event bus.
 */
@SuppressWarnings({"unchecked", "null"})
public class BlockRegistry {
    
    // All three registers share the "chrono" namespace, so each name passed to register below
    // becomes a "chrono:<name>" registry id.
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chrono");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chrono");

    public static final RegistryObject<Block> ASH_BLOCK = BLOCKS.register("ash_block", AshBlock::new);
    public static final RegistryObject<Block> MALTRUANT_KEY_BLOCK = BLOCKS.register("maltruant_key_block", MaltruantKey::new);
    public static final RegistryObject<Block> MALTRUANT_GEAR_BLOCK = BLOCKS.register("maltruant_gear_block", MaltruantGear::new);
    public static final RegistryObject<Block> MALTRUANT_HEX_BLOCK = BLOCKS.register("maltruant_hex_block", MaltruantHex::new);
    // Field names and registry paths differ here ("PARTI" versus "maltruant_part1_block"), so data
    // files and lookups must use the path string, not the field name.
    public static final RegistryObject<Block> MALTRUANT_PARTI_BLOCK = BLOCKS.register("maltruant_part1_block", MaltruantPartI::new);
    public static final RegistryObject<Block> MALTRUANT_PARTII_BLOCK = BLOCKS.register("maltruant_part2_block", MaltruantPartII::new);
    public static final RegistryObject<Block> TIME_BOMB_BLOCK = BLOCKS.register("chronosapien_time_bomb", TimeBomb::new);

    // The twelve mural entries all use the same AncientChronoMuralBlock constructor, but each
    // registration creates its own Block instance under its own id.
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_I_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_i_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_II_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_ii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_III_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_iii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_IV_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_iv_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_V_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_v_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VI_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_vi_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VII_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_vii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_VIII_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_viii_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_IX_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_ix_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_X_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_x_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_XI_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_xi_block", AncientChronoMuralBlock::new);
    public static final RegistryObject<Block> ANCIENT_CHRONO_MURAL_XII_BLOCK = 
        BLOCKS.register("ancient_chrono_mural_xii_block", AncientChronoMuralBlock::new);

    public static final RegistryObject<Block> DYNAMIC_LIGHT_BLOCK = BLOCKS.register("galvan_dynamic_light", DynamicLightBlock::new);
    public static final RegistryObject<Block> DIM_DYNAMIC_LIGHT_BLOCK = BLOCKS.register("dim_dynamic_light", DimDynamicLightBlock::new);

    // The ash item passes unique=false and the time bomb passes true, which selects the extended
    // Item.Properties in TooltipBlockItem. The time bomb item's path ends in "_block" while its
    // block's path does not.
    public static final RegistryObject<Item> ASH_BLOCK_ITEM = ITEMS.register("ash_block", () -> new TooltipBlockItem(ASH_BLOCK.get(), "block.chrono.ash_block.tooltip", false));
    public static final RegistryObject<Item> TIME_BOMB_ITEM = ITEMS.register("chronosapien_time_bomb_block", () -> new TooltipBlockItem(TIME_BOMB_BLOCK.get(), "block.chrono.chronosapien_time_bomb_block.tooltip", true));

    // Murals get plain BlockItems with default properties, so they have no tooltip line, no
    // self-placement and no lifespan override.
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_I = 
        ITEMS.register("ancient_chrono_mural_i_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_I_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_II = 
        ITEMS.register("ancient_chrono_mural_ii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_II_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_III = 
        ITEMS.register("ancient_chrono_mural_iii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_III_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_IV = 
        ITEMS.register("ancient_chrono_mural_iv_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_IV_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_V = 
        ITEMS.register("ancient_chrono_mural_v_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_V_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VI = 
        ITEMS.register("ancient_chrono_mural_vi_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VI_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VII = 
        ITEMS.register("ancient_chrono_mural_vii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VII_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_VIII = 
        ITEMS.register("ancient_chrono_mural_viii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_VIII_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_IX = 
        ITEMS.register("ancient_chrono_mural_ix_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_IX_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_X = 
        ITEMS.register("ancient_chrono_mural_x_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_X_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_XI = 
        ITEMS.register("ancient_chrono_mural_xi_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_XI_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANCIENT_CHRONO_MURAL_XII = 
        ITEMS.register("ancient_chrono_mural_xii_block", () -> new BlockItem(ANCIENT_CHRONO_MURAL_XII_BLOCK.get(), new Item.Properties()));

    // Each block entity type is bound to exactly one block, resolved inside the supplier so that
    // get() runs during registration rather than at class load.
    public static final RegistryObject<BlockEntityType<MaltruantKeyBlockEntity>> MALTRUANT_KEY = BLOCK_ENTITIES.register("maltruant_key", () -> buildBlockEntityType(MaltruantKeyBlockEntity::new, MALTRUANT_KEY_BLOCK.get()));
    public static final RegistryObject<BlockEntityType<MaltruantGearBlockEntity>> MALTRUANT_GEAR = BLOCK_ENTITIES.register("maltruant_gear", () -> buildBlockEntityType(MaltruantGearBlockEntity::new, MALTRUANT_GEAR_BLOCK.get()));
    public static final RegistryObject<BlockEntityType<MaltruantHexBlockEntity>> MALTRUANT_HEX = BLOCK_ENTITIES.register("maltruant_hex", () -> buildBlockEntityType(MaltruantHexBlockEntity::new, MALTRUANT_HEX_BLOCK.get()));
    public static final RegistryObject<BlockEntityType<MaltruantPartIBlockEntity>> MALTRUANT_PARTI = BLOCK_ENTITIES.register("maltruant_part1", () -> buildBlockEntityType(MaltruantPartIBlockEntity::new, MALTRUANT_PARTI_BLOCK.get()));
    public static final RegistryObject<BlockEntityType<MaltruantPartIIBlockEntity>> MALTRUANT_PARTII = BLOCK_ENTITIES.register("maltruant_part2", () -> buildBlockEntityType(MaltruantPartIIBlockEntity::new, MALTRUANT_PARTII_BLOCK.get()));
    public static final RegistryObject<BlockEntityType<TimeBombEntity>> TIME_BOMB = BLOCK_ENTITIES.register("chronosapien_time_bomb", () -> buildBlockEntityType(TimeBombEntity::new, TIME_BOMB_BLOCK.get()));

    // Passes the constructor reference and the varargs block list straight to the builder, so each
    // registration above fits on one line; the final builder call receives null.
    private static <T extends BlockEntity> BlockEntityType<T> buildBlockEntityType(BlockEntityType.BlockEntitySupplier<T> supplier, Block... blocks) {
        return BlockEntityType.Builder.<T>m_155273_(supplier, blocks).m_58966_(null);
    }

    // Attaching all three registers is what makes the static RegistryObjects above resolvable;
    // without this call, every get() on them fails.
    public static void register(final IEventBus event) {
        BLOCKS.register(event);
        ITEMS.register(event);
        BLOCK_ENTITIES.register(event);
    }

    public static class TooltipBlockItem extends BlockItem {
        private final String tooltipKey;

        /**
         * unique=true chains three extra settings onto Item.Properties, ending with Rarity.EPIC,
         * while false uses the defaults. The tooltipKey is stored as given and used as a
         * translation key.
         */
        public TooltipBlockItem(Block block, String tooltipKey, boolean unique) {
            super(block, unique ? 
                new Item.Properties()
                    .m_41487_(1)
                    .m_41486_()
                    .m_41497_(Rarity.EPIC) :
                new Item.Properties());
            this.tooltipKey = tooltipKey;
        }

        // Once the dropped item lands, it places itself as its block
        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            // While TimeManager reports a rewind, this returns false before any placement, so a
            // dropped item neither places a block nor records a new change during the rewind.
            if (TimeManager.get().isRewinding()) {
                return false;
            }
        
            Level level = entity.m_9236_();
            // Placement is attempted only off the client side and once the entity reports the
            // landed state checked here. The entity's own block position is tested first, and if
            // that block fails the replaceability test, the neighbouring position from
            // pos.m_7494_() is used instead.
            if (!level.f_46443_ && entity.m_20096_()) {
                BlockPos pos = entity.m_20183_();
                if (!level.m_8055_(pos).m_247087_()) {
                    pos = pos.m_7494_();
                }
    
                // The state is captured before setBlock so that TimeManager records what is about
                // to be overwritten; reading it afterwards would record the placed block instead.
                BlockState currentState = level.m_8055_(pos);
                // The second test covers the fallback position. If neither position passes,
                // nothing is placed and the method falls through to return false.
                if (level.m_8055_(pos).m_247087_()) {
                    if (level instanceof ServerLevel serverLevel) {
                        TimeManager.get().recordBlockChange(serverLevel, pos, currentState);
                    }

                    // Places the block's default state with flag 3, the usual combination that
                    // notifies neighbours and sends the change to clients.
                    level.m_7731_(pos, this.m_40614_().m_49966_(), 3);
    
                    BlockEntity be = level.m_7702_(pos);
                    // Only a TimeBombEntity receives item data. isBroken is copied from the
                    // stack's "BlockEntityTag" compound when that key exists, and otherwise the
                    // new entity keeps its own default value.
                    if (be instanceof TimeBombEntity bomb) {
                        CompoundTag tag = stack.m_41737_("BlockEntityTag");
                        if (tag != null && tag.m_128441_("isBroken")) {
                            bomb.isBroken = tag.m_128471_("isBroken");
                        }
                        // Marks the entity changed, then sends a block update with the same state
                        // as both old and new so clients receive the copied data without the block
                        // changing.
                        bomb.m_6596_();
                        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                    }
    
                    // A null player argument means no player is excluded from hearing the sound.
                    level.m_5594_(null, pos, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0F, 1.0F);
    
                    // Each successful placement uses one item from the stack, and the item entity
                    // is discarded once the stack is empty. Returning true ends the
                    // default item update for this tick.
                    stack.m_41774_(1);
                    if (stack.m_41619_()) {
                        entity.m_146870_();
                    } else {
                        // When items remain, the entity is given a copy of the shrunk stack. For
                        // example, a stack of 3 places one block and leaves 2, and the next landed
                        // tick tries again.
                        entity.m_32045_(stack.m_41777_());
                    }
                    return true;
                }
            }
            // Reached on the client, before landing, or when neither position can be replaced;
            // false lets the default item update continue.
            return false;
        }
    
        @Override
        public int getEntityLifespan(ItemStack stack, Level world) {
            // Integer.MAX_VALUE as the lifespan keeps the dropped item from despawning by age.
            return Integer.MAX_VALUE;
        }
    
        /**
         * After the normal inventory tick, this acts only when the holder is an ItemEntity and the
         * world is not client side, applying two settings to that item entity every tick.
         */
        @Override
        public void m_6883_(@Nonnull ItemStack stack, 
                                @Nonnull Level world, 
                                @Nonnull Entity entity, 
                                int slot, 
                                boolean selected) {
            super.m_6883_(stack, world, entity, slot, selected);
            if (!world.f_46443_ && entity instanceof ItemEntity itemEntity) {
                itemEntity.m_149678_();
                itemEntity.m_20331_(true);
            }
        }
    
        /**
         * The tooltip line is added before super's lines, in gray italic, using the key given at
         * construction.
         */
        @Override
        public void m_7373_(@Nonnull ItemStack stack, 
                                  @Nullable Level level, 
                                  @Nonnull List<Component> tooltip, 
                                  @Nonnull TooltipFlag flag) {
            tooltip.add(Component.m_237115_(tooltipKey)
                .m_130940_(ChatFormatting.GRAY)
                .m_130940_(ChatFormatting.ITALIC));
            super.m_7373_(stack, level, tooltip, flag);
        }
    }
}
