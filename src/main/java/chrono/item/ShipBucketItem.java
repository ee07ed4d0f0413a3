/*
 * Places a ship entity from a bucket-like item and hands back the container it was made from.
 * createFilledBucket records the clicked bucket on a new stack in two ways: as a registry id and
 * as a saved one-item copy. The use handler spawns the ship on the server. It restores any
 * BucketData compound, or otherwise tames the ship to the user, and then createOriginalBucket
 * rebuilds the container from those tags. getGlowColor reads the same BucketData compound to
 * colour the item.
 */
package chrono.item;

import chrono.entity.EntityRegistry;
import chrono.entity.ShipEntity;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ShipBucketItem extends Item {
    /**
     * Tag key holding the registry id of the source bucket. It is read back only when the saved
     * full stack is missing or empty.
     */
    public static final String ORIGINAL_BUCKET_TAG = "OriginalBucket";
    /**
     * Tag key holding the whole source stack with its own tags, which is why it is preferred over
     * the id when rebuilding.
     */
    private static final String ORIGINAL_BUCKET_STACK_TAG = "OriginalBucketStack";

    public ShipBucketItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
        // Adds one grey italic translated line before whatever the base item adds.
        tooltip.add(Component.m_237115_("item.chrono.ship_bucket.tooltip")
                .m_130940_(ChatFormatting.GRAY)
                .m_130940_(ChatFormatting.ITALIC));

        super.m_7373_(stack, level, tooltip, flag);
    }

    @Nonnull
    @Override
    public InteractionResult m_6225_(@Nonnull UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();

        // The client only reports success; all spawning and inventory changes happen on the
        // server.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clickedPos = context.m_8083_();
        Direction face = context.m_43719_();
        BlockState clickedState = level.m_8055_(clickedPos);
        // When the clicked block's shape is empty, the ship goes into that block. Otherwise it
        // goes into the neighbour on the clicked face, so clicking the top of a solid block spawns
        // it one block above.
        BlockPos spawnPos = clickedState.m_60812_(level, clickedPos).m_83281_() ? clickedPos : clickedPos.m_121945_(face);

        ShipEntity ship = EntityRegistry.SHIP.get().m_20615_(level);
        // Entity creation can yield null, in which case nothing is spawned and the bucket is left
        // as it is.
        if (ship == null) {
            return InteractionResult.FAIL;
        }

        // Check if this bucket contains captured ship data
        CompoundTag bucketData = stack.m_41737_("BucketData");
        // A copy of the saved compound is loaded, so the stack's own tag is not touched. Without
        // saved data the ship is tamed to the user, and with no player it stays untamed.
        if (bucketData != null) {
            // Restore captured ship
            ship.m_20258_(bucketData.m_6426_());
        } else {
            if (player != null) {
                ship.tameFromCreativeBucket(player);
            }
        }

        Vec3 spawnCenter = Vec3.m_82539_(spawnPos);
        // Positioning runs after loading so that any position carried in the saved data is
        // replaced. X and z are centred in the block, y is the block's bottom, yaw follows the use
        // context and pitch is zero.
        ship.m_7678_(spawnCenter.m_7096_(), spawnPos.m_123342_(), spawnCenter.m_7094_(), context.m_7074_(), 0);
        ship.prepareBucketRelease();

        // The cast holds because the client returned at the start; spawn setup runs with the
        // bucket spawn type before the ship joins the level.
        ship.m_6518_((ServerLevel) level, level.m_6436_(spawnPos), MobSpawnType.BUCKET, null, null);
        level.m_7967_(ship);

        level.m_5594_(null, spawnPos, SoundEvents.f_144075_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        if (player != null) {
            ItemStack emptyBucket = createOriginalBucket(stack);
            // Outside creative mode with more than one filled bucket, one is removed and the
            // container goes to the inventory, or is dropped if there is no room; a stack of 3
            // leaves 2 plus one returned bucket. A single bucket, or any use in creative mode,
            // swaps the held stack for the container instead.
            if (!player.m_150110_().f_35937_ && stack.m_41613_() != 1) {
                stack.m_41774_(1);
                if (!player.m_150109_().m_36054_(emptyBucket)) {
                    player.m_36176_(emptyBucket, false);
                }
            } else {
                player.m_21008_(context.m_43724_(), emptyBucket);
            }
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Create a filled ship bucket from the clicked bucket
     */
    public static ItemStack createFilledBucket(ItemStack originalBucket) {
        // Only the source bucket is recorded by this method; it writes no BucketData.
        ItemStack filledBucket = new ItemStack(ItemRegistry.SHIP_BUCKET.get());

        // Store what kind of bucket was clicked
        ResourceLocation originalBucketId = ForgeRegistries.ITEMS.getKey(originalBucket.m_41720_());
        if (originalBucketId != null) {
            // Skipped when the item has no registry key; the saved stack below still lets the
            // bucket be rebuilt.
            filledBucket.m_41784_().m_128359_(ORIGINAL_BUCKET_TAG, originalBucketId.toString());
        }
        // The copy is cut to one item, so a stack of buckets is stored as a single bucket.
        filledBucket.m_41784_().m_128365_(ORIGINAL_BUCKET_STACK_TAG, originalBucket.m_255036_(1).m_41739_(new CompoundTag()));

        return filledBucket;
    }

    /**
     * Get the glow color for rendering based on captured ship data
     */
    public static int getGlowColor(ItemStack stack) {
        CompoundTag bucketData = stack.m_41737_("BucketData");
        if (bucketData != null && bucketData.m_128441_("GlowColor")) {
            // The mask drops the top byte, so 0xFF112233 becomes 0x112233. Without a stored colour
            // the fixed default is returned.
            return bucketData.m_128451_("GlowColor") & 0xFFFFFF;
        }
        return 0x67FF3D;
    }

    /**
     * Rebuilds the container in three steps: the saved stack, then the registry id, then the fixed
     * fallback item Items.f_42446_. Each step is skipped when its tag is absent or yields nothing
     * usable.
     */
    private static ItemStack createOriginalBucket(ItemStack filledBucket) {
        CompoundTag tag = filledBucket.m_41783_();
        if (tag != null && tag.m_128441_(ORIGINAL_BUCKET_STACK_TAG)) {
            ItemStack originalBucket = ItemStack.m_41712_(tag.m_128469_(ORIGINAL_BUCKET_STACK_TAG));
            if (!originalBucket.m_41619_()) {
                // The count is forced to one whatever the saved stack held.
                originalBucket.m_41764_(1);
                return originalBucket;
            }
        }

        if (tag != null && tag.m_128441_(ORIGINAL_BUCKET_TAG)) {
            // A malformed id string parses to null and falls through to the fallback.
            ResourceLocation originalBucketId = ResourceLocation.m_135820_(tag.m_128461_(ORIGINAL_BUCKET_TAG));
            if (originalBucketId != null) {
                Item originalBucket = ForgeRegistries.ITEMS.getValue(originalBucketId);
                if (originalBucket != null) {
                    return new ItemStack(originalBucket);
                }
            }
        }

        return new ItemStack(Items.f_42446_);
    }
}
