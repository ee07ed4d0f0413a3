/*
 * Classifies item stacks as buckets for code that needs to know whether a player is holding one.
 * isHoldingBucket checks both held stacks through isBucketLike. isBucketLike accepts the mod's
 * ship bucket, mob buckets, four fixed vanilla items, any stack holding a fluid, and whatever
 * isEmptyBucketLike accepts. isEmptyBucketLike first rules out filled stacks, then matches by
 * item, by tag, or by a tag plus a registry-path pattern.
 */
package chrono.util;

import chrono.item.ShipBucketItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared detection of filled and empty buckets, including ones held by a player.
 */
public final class BucketUsePriorityHelper {

    /**
     * On its own this broad tag is not enough; isEmptyBucketLike also requires the registry path
     * to look like a bucket.
     */
    private static final TagKey<Item> FORGE_BUCKETS =
            TagKey.m_203882_(ForgeRegistries.ITEMS.getRegistryKey(), new ResourceLocation("forge", "buckets"));

    /**
     * Membership in this tag alone makes an unfilled stack count as empty.
     */
    private static final TagKey<Item> FORGE_EMPTY_BUCKETS =
            TagKey.m_203882_(ForgeRegistries.ITEMS.getRegistryKey(), new ResourceLocation("forge", "buckets/empty"));

    public static boolean isHoldingBucket(Player player) {
        if (player == null) {
            return false;
        }
        // Either held stack matching is enough; a null player is never holding one.
        return isBucketLike(player.m_21205_()) || isBucketLike(player.m_21206_());
    }

    public static boolean isBucketLike(ItemStack stack) {
        // Empty stacks never count, so the item, tag and fluid checks below never run on them.
        if (stack.m_41619_()) {
            return false;
        }
        return stack.m_41720_() instanceof ShipBucketItem
                || stack.m_41720_() instanceof MobBucketItem
                || stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_42455_)
                || stack.m_150930_(Items.f_151055_)
                || FluidUtil.getFluidContained(stack).isPresent()
                || isEmptyBucketLike(stack);
    }

    public static boolean isEmptyBucketLike(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Filled stacks are rejected before the tag checks, so a filled item that also carries an
        // empty-bucket tag is still reported as not empty.
        if (stack.m_41720_() instanceof MobBucketItem
                || stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_42455_)
                || stack.m_150930_(Items.f_151055_)
                || FluidUtil.getFluidContained(stack).isPresent()) {
            return false;
        }
        if (stack.m_150930_(Items.f_42446_) || stack.m_204117_(FORGE_EMPTY_BUCKETS)) {
            return true;
        }
        // Falls back to the registry name; an item with no registered id is rejected.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }
        String path = id.m_135815_();
        // For example, a tagged item whose path is wooden_bucket or tools/bucket passes, while
        // bucket_rack fails because it neither equals bucket nor ends in _bucket or /bucket.
        return stack.m_204117_(FORGE_BUCKETS)
                && (path.equals("bucket") || path.endsWith("_bucket") || path.endsWith("/bucket"));
    }

    private BucketUsePriorityHelper() {}
}
