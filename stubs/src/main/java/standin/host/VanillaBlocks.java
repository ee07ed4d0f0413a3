// Part of the stand-in host (a stand-in for the game that loads a Forge mod): plain vanilla blocks under their vanilla ids,
// so /setblock can place them: a furnace and a chest with block entities (NBT and slots), bed, door, sponge, concrete, coral.
package standin.host;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaBlocks {
  private VanillaBlocks() {
  }

  static final class FurnaceBlock extends AbstractFurnaceBlock implements EntityBlock {
    FurnaceBlock(Properties p) {
      super(p);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new FurnaceEntity(pos, state);
    }
  }

  // Fuel left, cooking progress and the recipe's total time, saved as the vanilla furnace names them; three item slots.
  static final class FurnaceEntity extends BlockEntity implements Container {
    static BlockEntityType<FurnaceEntity> TYPE;
    int burnTime;
    int cookTime;
    int cookTimeTotal = 200;
    final ItemStack[] items = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    FurnaceEntity(BlockPos pos, BlockState state) {
      super(TYPE, pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
      burnTime = tag.m_128451_("BurnTime");
      cookTime = tag.m_128451_("CookTime");
      cookTimeTotal = tag.m_128451_("CookTimeTotal");
      loadItems(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
      tag.m_128405_("BurnTime", burnTime);
      tag.m_128405_("CookTime", cookTime);
      tag.m_128405_("CookTimeTotal", cookTimeTotal);
      saveItems(tag, items);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
  }

  static final class ChestBlockWithEntity extends ChestBlock implements EntityBlock {
    ChestBlockWithEntity(Properties p) {
      super(p);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new ChestEntity(pos, state);
    }
  }

  static final class ChestEntity extends BlockEntity implements Container {
    static BlockEntityType<ChestEntity> TYPE;
    final ItemStack[] items = new ItemStack[27];

    ChestEntity(BlockPos pos, BlockState state) {
      super(TYPE, pos, state);
      java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
      loadItems(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
      saveItems(tag, items);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
  }

  private static void saveItems(CompoundTag tag, ItemStack[] items) {
    ListTag list = new ListTag();
    for (int i = 0; i < items.length; i++) {
      if (items[i].m_41619_()) continue;
      CompoundTag t = new CompoundTag();
      t.m_128344_("Slot", (byte) i);
      items[i].m_41739_(t);
      list.add(t);
    }
    tag.m_128365_("Items", list);
  }

  private static void loadItems(CompoundTag tag, ItemStack[] items) {
    java.util.Arrays.fill(items, ItemStack.f_41583_);
    ListTag list = tag.m_128437_("Items", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag t = list.m_128728_(i);
      int slot = t.m_128445_("Slot") & 255;
      if (slot < items.length) items[slot] = ItemStack.m_41712_(t);
    }
  }

  /**
   * Only strength is set here; vanilla also gives the furnace, obsidian and the ores
   * requiresCorrectToolForDrops, makes the furnace give light while lit, and sets sounds and map
   * colours, so these blocks differ from vanilla in drops and looks.
   */
  private static Properties props(float hardness, float resistance) {
    return Properties.m_284310_().m_60913_(hardness, resistance);
  }

  private static void add(String id, Block block) {
    ResourceLocation key = new ResourceLocation(id);
    if (ForgeRegistries.BLOCKS.getValue(key) == null) ForgeRegistries.BLOCKS.register(key, block);
  }

  static void register() {
    // The stand-in Blocks constants the mod names, under their vanilla ids.
    add("grass_block", Blocks.f_50440_);
    add("dirt", Blocks.f_50493_);
    add("mycelium", Blocks.f_50195_);
    add("wither_rose", Blocks.f_50070_);
    add("carved_pumpkin", Blocks.f_50143_);
    add("iron_block", Blocks.f_50075_);
    add("snow_block", Blocks.f_50127_);
    add("soul_sand", Blocks.f_50135_);
    add("wither_skeleton_skull", Blocks.f_50312_);
    add("lightning_rod", Blocks.f_152587_);
    // Further plain vanilla blocks a player places.
    FurnaceBlock furnace = new FurnaceBlock(props(3.5F, 3.5F));
    FurnaceEntity.TYPE = BlockEntityType.Builder.<FurnaceEntity>m_155273_(FurnaceEntity::new, furnace).m_58966_(null);
    add("furnace", furnace);
    ChestBlockWithEntity chest = new ChestBlockWithEntity(props(2.5F, 2.5F));
    ChestEntity.TYPE = BlockEntityType.Builder.<ChestEntity>m_155273_(ChestEntity::new, chest).m_58966_(null);
    add("chest", chest);
    add("red_bed", new BedBlock(props(0.2F, 0.2F)));
    add("oak_door", new DoorBlock(props(3.0F, 3.0F)));
    add("sponge", new Block(props(0.6F, 0.6F)));
    add("wet_sponge", new Block(props(0.6F, 0.6F)));
    add("white_concrete", new Block(props(1.8F, 1.8F)));
    add("white_concrete_powder", new Block(props(0.5F, 0.5F)));
    add("tube_coral_block", new Block(props(1.5F, 6.0F)));
    add("dead_tube_coral_block", new Block(props(1.5F, 6.0F)));
    add("obsidian", new Block(props(50.0F, 1200.0F)));
    // Ores, bound to the forge:ores tag and their own forge:ores/<kind> tag as Forge's data pack does.
    for (String kind : new String[] {"coal", "iron", "gold", "diamond"}) {
      Block ore = new Block(props(3.0F, 3.0F));
      ore.standinBoundTags().add(new ResourceLocation("forge", "ores"));
      ore.standinBoundTags().add(new ResourceLocation("forge", "ores/" + kind));
      add(kind + "_ore", ore);
    }
  }
}
