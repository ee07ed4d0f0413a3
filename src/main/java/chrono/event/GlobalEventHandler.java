/*
 * Feeds game events into TimeManager's rewind history and reacts to its rewind and
 * explosion-suppression flags. During a rewind, most pickups are cancelled and the recording
 * handlers return early, so the rewind's own changes are not logged again. A fatal hit on a player
 * whose chest piece has TIME_REBORN starts a rewind, then blocks another one for a per-player
 * cooldown. At the end of each server tick it runs TimeManager, ChronoTickrate, tracker and
 * faction helpers, re-normalizes Palladium colour properties and syncs freeze outlines. It also
 * swaps some wandering trader spawns for KiraraHoshiEntity and records player projectile launches
 * with an item found by reflection. The two static concurrent maps (reflection accessor cache and
 * cooldown expiry ticks) are the only state kept here.
 */
package chrono.event;

import chrono.compat.PalladiumIntegration;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.EntityRegistry;
import chrono.entity.KiraraHoshiEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.GrayScalePacket;
import chrono.network.packet.TimeRebornCooldownPacket;
import chrono.time.TimeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class GlobalEventHandler {
    /**
     * Keyed by the concrete runtime class, so reflection runs once per projectile class through
     * computeIfAbsent; later launches of that class reuse the found methods and field, including
     * the null ones.
     */
    private static final Map<Class<?>, ProjectileItemAccessors> PROJECTILE_ITEM_ACCESSOR_CACHE = new ConcurrentHashMap<>();
    // Palladium dynamic-texture color properties whose stored player values are kept
    // normalized to plain lowercase RRGGBB.
    private static final String[] PALLADIUM_DYNAMIC_TEXTURE_COLOR_PROPERTIES = {
            "uniform_glow_color_1",
            "uniform_glow_color_2",
            "uniform_glow_color_3",
            "uniform_glow_color_4",
            "uniform_glow_color_5",
            "uniform_glow_color_6",
            "chronosapien_default_glowcolor_1_color_1",
            "chronosapien_default_glowcolor_1_color_2",
            "chronosapien_default_glowcolor_1_color_3",
            "chronosapien_default_glowcolor_1_color_4",
            "chronosapien_default_glowcolor_1_color_5",
            "chronosapien_prototype_glowcolor_1_color_1",
            "chronosapien_prototype_glowcolor_1_color_2",
            "chronosapien_prototype_glowcolor_1_color_3",
            "chronosapien_prototype_glowcolor_1_color_4",
            "chronosapien_prototype_glowcolor_1_color_5",
            "chronosapien_10k_glowcolor_1_color_1",
            "chronosapien_10k_glowcolor_1_color_2",
            "chronosapien_10k_glowcolor_1_color_3",
            "chronosapien_10k_glowcolor_1_color_4",
            "chronosapien_10k_glowcolor_1_color_5"
    };
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are normalized; the per-tick pass in onServerTick repeats this, so
        // login just corrects values right away.
        if (event.getEntity() instanceof ServerPlayer player) {
            sanitizePalladiumDynamicTextureColorProperties(player);
        }
    }
    /**
     * Player UUID to the game-time tick at which TIME_REBORN may fire again; a missing entry means
     * no cooldown.
     */
    private static final java.util.Map<java.util.UUID, Long> TIME_REBORN_COOLDOWNS =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * At the nominal 20 ticks per second this is 180 seconds.
     */
    private static final int TIME_REBORN_COOLDOWN_TICKS = 3600;
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        // The return covers both outcomes, so even an allowed time-bomb pickup during a rewind is
        // not recorded.
        if (TimeManager.get().isRewinding()) {
            // 回溯中仅允许时沙弹正常拾取
            if (!event.getItem().m_32055_().m_150930_(chrono.block.BlockRegistry.TIME_BOMB_ITEM.get())) {
                event.setCanceled(true);
            }
            return;
        }
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Recorded with the picked-up stack so a later rewind can reverse it; non-player
            // pickups are never recorded.
            TimeManager.get().recordPickUp(sp, event.getItem().m_32055_());
        }
    }
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // Tosses during a rewind go ahead but are not logged.
        if (TimeManager.get().isRewinding()) {
            return;
        }
        if (event.getPlayer() instanceof ServerPlayer sp) {
            // Stores the dropped item entity's UUID along with its stack, so the rewind can match
            // that exact entity.
            TimeManager.get().recordDrop(sp, event.getEntity().m_20148_(), event.getEntity().m_32055_());
        }
    }
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (TimeManager.get().isRewinding()) {
            return;
        }
        // The whole affected-block list from the Detonate event is handed over in one call.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            TimeManager.get().recordBlockChanges(serverLevel, event.getAffectedBlocks());
        }
    }
    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // Checked separately from isRewinding, so explosions are blocked whenever suppression is
        // on, even with no rewind running.
        if (TimeManager.get().isExplosionSuppressed()) {
            event.setCanceled(true);
        }
    }
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Returns early when the level's m_5776_ check is true or a rewind is playing back, so
        // restored blocks are not logged as new changes.
        if (event.getLevel().m_5776_() || TimeManager.get().isRewinding()) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel sl) {
            // The event's state is the block being broken, which is the state the rewind must put
            // back.
            TimeManager.get().recordBlockChange(sl, event.getPos(), event.getState());
        }
    }
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().m_5776_() || TimeManager.get().isRewinding()) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // For placement, the state recorded is the replaced one from the snapshot, not the
            // placed block, because that is what the position held before.
            net.minecraft.world.level.block.state.BlockState replacedState = event.getBlockSnapshot().getReplacedBlock();
            net.minecraft.core.BlockPos pos = event.getPos();
            TimeManager.get().recordBlockChange(serverLevel, pos, replacedState);
        }
    }
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // 仅处理服务端
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // 检查胸甲
        var chest = player.m_6844_(EquipmentSlot.CHEST);
        // Both an m_41793_ check on the chest stack and a positive TIME_REBORN level are needed;
        // any other player leaves this handler unchanged.
        if (!chest.m_41793_()) return;
        int level = EnchantmentHelper.getTagEnchantmentLevel(
                EnchantmentsRegistry.TIME_REBORN.get(), chest
        );
        if (level <= 0) return;
        float damage = event.getAmount();
        // A hit is fatal when health minus damage reaches zero or less; for example, health 6.0
        // with damage 6.0 is fatal, while damage 5.9 leaves 0.1 and is not.
        float currentHealth = player.m_21223_();
        // 致命伤
        boolean isFatal = (currentHealth - damage <= 0);
        // ✅ 只有在不是回溯期间，才允许首次触发时光回溯
        if (isFatal && !TimeManager.get().isRewinding()) {
            // ========================================
            // 冷却检查
            // ========================================
            long now = player.m_9236_().m_46467_();
            // Example: a trigger at tick 1000 stores 4600; a fatal hit at tick 4599 returns here
            // and the death proceeds, while one at tick 4600 triggers again.
            Long cooldownExpire = TIME_REBORN_COOLDOWNS.get(player.m_20148_());
            if (cooldownExpire != null && now < cooldownExpire) {
                // 还在冷却 → 放行死亡
                return;
            }
            // Cancelled before the cooldown write and the packets, so the fatal damage is dropped
            // even if a later step throws.
            event.setCanceled(true);
            long expireTick = now + TIME_REBORN_COOLDOWN_TICKS;
            TIME_REBORN_COOLDOWNS.put(player.m_20148_(), expireTick);

            // 1. 同步冷却到该玩家
            ChronoNetwork.sendToPlayer(new TimeRebornCooldownPacket(expireTick), player);

            // 2. 播放时光回溯声音
            net.minecraft.sounds.SoundEvent timeRestore = SoundEvent.m_262824_(new ResourceLocation("chrono_machina", "time_restore"));
            player.m_9236_().m_5594_(
                    null,                   // player (null 表示所有人都能听)
                    player.m_20183_(),      // 声音位置
                    timeRestore,            // 声音事件
                    net.minecraft.sounds.SoundSource.HOSTILE,   // 声音类别
                    2.0F,                   // volume (音量)
                    0.8F                    // pitch (音调, 稍微低一点更有力量感)
            );

            // 3. 视觉表现：脉冲动画 + 灰度特效
            Scoreboard sb = player.m_36329_();
            // Each channel is the score divided by 100. A score of 50 gives 0.5, and a missing
            // objective gives 100, which is 1.0.
            float r = getChronoScore(sb, player, "chrono_r") / 100.0F;
            float g = getChronoScore(sb, player, "chrono_g") / 100.0F;
            float b = getChronoScore(sb, player, "chrono_b") / 100.0F;

            // The pulse packet goes to all clients in the player's level, while the grayscale
            // packet below goes only to this player.
            Vec3 pos = player.m_20182_();
        // Trigger time reversal rewind animation effect.
            ChronoImpactPulsePacket pulsePacket = new ChronoImpactPulsePacket(pos.f_82479_, pos.f_82480_, pos.f_82481_, true, 0f, 0f, 0f, true, 1);
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                ChronoNetwork.sendToAllClients(pulsePacket, serverLevel);
            }
            ChronoNetwork.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                    new GrayScalePacket(0.25F, r, g, b)
            );

            // 4. 启动时光回溯
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                // Rewind length comes from TimeManager's MAX_HISTORY, read by reflection.
                int historySize = getHistorySize();
                TimeManager.get().startRewind(serverLevel, player.m_20182_(), historySize, player);
            }
            // This return keeps a triggered rewind from also rolling the dodge chance below.
            return;
        }
        // ========================================
        // 非致命或正在回溯 → 危急规避（10% 几率取消本次伤害）
        // ========================================
        if (!event.isCanceled() && player.m_217043_().m_188501_() < 0.1f) {
            // Reached only by TIME_REBORN wearers, on non-fatal hits, fatal hits during a rewind,
            // or after an earlier cancellation; a fatal hit during a rewind is survived only on
            // this roll.
            event.setCanceled(true);
        }
    }
    /**
     * Reads the static MAX_HISTORY field with f.get(null). If the field is missing, not static or
     * not a Number, the exception is caught and 200 is used instead.
     */
    private static int getHistorySize() {
        try {
            java.lang.reflect.Field f = TimeManager.class.getDeclaredField("MAX_HISTORY");
            f.setAccessible(true);
            return ((Number) f.get(null)).intValue();
        } catch (Exception e) {
            return 200;
        }
    }
    /**
     * Looks up the objective by name with m_83477_ and returns 100 if it is absent; otherwise
     * returns the score stored for the player's m_6302_ name.
     */
    private static int getChronoScore(Scoreboard sb, ServerPlayer player, String objName) {
        Objective obj = sb.m_83477_(objName);
        if (obj == null) return 100;
        return sb.m_83471_(player.m_6302_(), obj).m_83400_();
    }
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, after the tick's world updates. TimeManager is stepped
        // first, then the tickrate state and field, and the freeze sync comes last.
        if (event.phase == TickEvent.Phase.END) {
            if (event.getServer() == null) return;
            TimeManager.get().onServerTick(event.getServer());
            chrono.time.ChronoTickrate.refreshPlayerStates(event.getServer());
            chrono.time.ChronoTickrate.tickActiveField(event.getServer());
            // Runs for every online player every tick, so values changed after login are corrected
            // on the next tick.
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                sanitizePalladiumDynamicTextureColorProperties(player);
            }
            chrono.time.BlockBornEntityTracker.onServerTick(event.getServer());
            // 检查 Maltruant 状态并恢复主控
            chrono.entity.util.MaltruantFactionHelper.checkAndRestoreMasterControl(event.getServer());


            scanAndSyncFreezeTargets(event.getServer());
        }
    }
    /**
     * Walks every entity in every server level. The UUIDs of entities tagged "FreezeTime" form a
     * new snapshot, which is handed to ChronoTickrate after the scan.
     */
    private static void scanAndSyncFreezeTargets(net.minecraft.server.MinecraftServer server) {
        java.util.Set<java.util.UUID> snapshot = new java.util.HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
                if (entity == null) continue;
                // The outline helpers below are called for untagged entities too, with false, so
                // they see both tag states every tick.
                boolean isFrozenTag = entity.m_19880_().contains("FreezeTime");
                if (isFrozenTag) {
                    snapshot.add(entity.m_20148_());
                }

                // 针对生物实体 (如 Maltruant 分身)
                if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
                    // LivingEntity is tested first, then item entities, then projectiles; other
                    // entity kinds get no outline call but can still be in the snapshot.
                    ServerEvents.applySingleFreezeOutline((net.minecraft.world.entity.LivingEntity) living, (net.minecraft.server.level.ServerLevel) level, isFrozenTag);
                }
                else if (entity instanceof ItemEntity itemEntity) {
                    // 针对物品实体
                    ServerEvents.applySingleFreezeOutlineForItem((ItemEntity) itemEntity, (net.minecraft.server.level.ServerLevel) level, isFrozenTag);
                }
                else if (entity instanceof Projectile projectile) {
                    // 针对弹射物
                    ServerEvents.applySingleFreezeOutlineForEntity((Projectile) projectile, (net.minecraft.server.level.ServerLevel) level, isFrozenTag);
                }
            }
        }
        // 以当前所有带冻结标签的实体 UUID 更新冻结目标列表
        chrono.time.ChronoTickrate.updateServerFreezeTargets(snapshot);
    }

    // Rewrites stored color values to canonical lowercase RRGGBB (single leading '#' stripped,
    // invalid values replaced with white).
    private static void sanitizePalladiumDynamicTextureColorProperties(ServerPlayer player) {
        // Without Palladium loaded, no property is read or written.
        if (!PalladiumIntegration.isPalladiumLoaded()) {
            return;
        }

        for (String propertyName : PALLADIUM_DYNAMIC_TEXTURE_COLOR_PROPERTIES) {
            String value = PalladiumIntegration.getPropertyString(player, propertyName);
            String normalized = normalizeDynamicTextureHex(value);
            // Writes only when a change is needed: null results (null or blank values) and values
            // already in canonical form cause no write.
            if (normalized != null && !normalized.equals(value)) {
                PalladiumIntegration.setPropertyString(player, propertyName, normalized);
            }
        }
    }

    /**
     * Example traces: " #A1B2C3 " trims and strips to "A1B2C3", which becomes "a1b2c3". "##123456"
     * keeps one '#', so its length is 7 and it becomes "ffffff". "12345G" fails the digit test and
     * also becomes "ffffff".
     */
    private static String normalizeDynamicTextureHex(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        // Length is checked after trimming and stripping one '#', so three-digit shorthand such as
        // "#abc" becomes white.
        if (hex.length() != 6) {
            return "ffffff";
        }

        for (int i = 0; i < hex.length(); i++) {
            // Character.digit returns -1 for any character that is not a digit in radix 16.
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return "ffffff";
            }
        }

        // Locale.ROOT keeps lowercasing independent of the default locale.
        return hex.toLowerCase(Locale.ROOT);
    }
    @SubscribeEvent
    public static void onLivingExperienceDrop(net.minecraftforge.event.entity.living.LivingExperienceDropEvent event) {
        // Unlike the block and item handlers, this one does not check isRewinding.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getDroppedExperience() <= 0) {
            return;
        }
        net.minecraft.world.entity.Entity entity = event.getEntity();
        // 排除祭坛献祭生物
        if (entity.m_19880_().contains("chrono_altar_offering") || entity.m_19880_().contains("Maltruant")) {
            return;
        }
        // 排除 Time Beast
        if (entity.m_19880_().contains("time_beast")) {
            return;
        }
        // Queues the entity's UUID and death position; experience orbs that join afterwards are
        // passed to tryRecordDeathXpOrb in onEntityJoin.
        TimeManager.get().queueDeathExperienceTracking(serverLevel, entity.m_20148_(), entity.m_20182_());
    }
    @SubscribeEvent
    public static void onLivingDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        // Records the drop list under the dying entity's UUID regardless of rewind state.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel)) {
            return;
        }
        // The rewind removes these items when it brings the entity back.
        TimeManager.get().recordDeathDrops(event.getEntity().m_20148_(), event.getDrops());
    }
    /**
     * 以 25% 概率将原版流浪商人替换为吉拉拉·星。
     */
    @SubscribeEvent
    public static void onLivingSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // KiraraHoshiEntity is excluded explicitly, so a Kirara spawn is never itself replaced.
        if (event.getEntity() instanceof WanderingTrader
                && !(event.getEntity() instanceof KiraraHoshiEntity)
                && event.getLevel() instanceof ServerLevel serverLevel) {

            if (serverLevel.f_46441_.m_188501_() < 0.25f) {
                // If m_20615_ gives null, the original trader spawn goes ahead unchanged.
                Mob kirara = EntityRegistry.KIRARA_HOSHI.get().m_20615_(serverLevel);
                if (kirara != null) {
                    // The replacement takes the event's coordinates and the two rotation values of
                    // the cancelled entity.
                    kirara.m_7678_(event.getX(), event.getY(), event.getZ(),
                            event.getEntity().m_146908_(), event.getEntity().m_146909_());
                    serverLevel.m_7967_(kirara);
                    // The original spawn is cancelled only after the replacement has been added
                    // with m_7967_.
                    event.setSpawnCancelled(true);
                }
            }
        }
    }
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // While rewinding, every joining entity except time-bomb item entities is added to the
        // rewind-spawned set and allowed to join; no suppression, XP or launch logic runs.
        if (TimeManager.get().isRewinding()) {
            if (event.getEntity() instanceof ItemEntity itemEntity && itemEntity.m_32055_().m_150930_(chrono.block.BlockRegistry.TIME_BOMB_ITEM.get())) {
                return;
            }
            TimeManager.get().getRewindingSpawnedEntities().add(event.getEntity().m_20148_());
            return;
        }
        // Entities the tracker reports as suppressed are cancelled before any source blocks are
        // attached.
        if (chrono.time.BlockBornEntityTracker.shouldCancelSuppressedSpawn(serverLevel, event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        chrono.time.BlockBornEntityTracker.tryAttachSourceBlocks(serverLevel, event.getEntity());
        // Experience orbs end here, so an orb is never treated as a projectile.
        if (event.getEntity() instanceof ExperienceOrb experienceOrb) {
            TimeManager.get().tryRecordDeathXpOrb(serverLevel, experienceOrb);
            return;
        }

        // Record projectile launches by players (arrows, tridents, etc.) generically using pickup items.
        if (event.getEntity() instanceof net.minecraft.world.entity.projectile.Projectile projectile) {
            net.minecraft.world.entity.Entity owner = projectile.m_19749_();
            if (owner instanceof net.minecraft.server.level.ServerPlayer player) {
                // Any Throwable from reflection or recording is swallowed, so the entity still
                // joins whatever happens here.
                try {
                    // Get the launch item in a generic way
                    // For projectiles that extend AbstractArrow, we can try to get their pickup item
                    // For other projectiles, we'll check their corresponding item
                    net.minecraft.world.item.ItemStack launchItem = getProjectileLaunchItemUniversal(projectile);

                    // Because of the placeholder fallback, the stack is empty only when the entity
                    // type lookup threw.
                    if (!launchItem.m_41619_()) {
                        String entityTypeId = net.minecraft.world.entity.EntityType.m_20613_(projectile.m_6095_()).toString();
                        chrono.time.TimeManager.get().recordProjectileLaunch(player.m_20148_(), projectile.m_20148_(), launchItem, entityTypeId);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
    /**
     * Universal method to get the launch item of any projectile.
     * Uses accessible techniques to find the item that was used to create the projectile.
     */
    private static net.minecraft.world.item.ItemStack getProjectileLaunchItemUniversal(net.minecraft.world.entity.projectile.Projectile projectile) {
        // Use reflection more cleanly to access common fields/methods
        ProjectileItemAccessors accessors = PROJECTILE_ITEM_ACCESSOR_CACHE.computeIfAbsent(
                projectile.getClass(),
                GlobalEventHandler::resolveProjectileItemAccessors
        );

        // Search order: pickup method, getItem, the first ItemStack field, then the owner's main
        // hand, then the off hand, then a named placeholder. The first non-empty result wins.
        ItemStack resolvedFromProjectile = tryResolveProjectileItem(projectile, accessors);
        if (!resolvedFromProjectile.m_41619_()) {
            return resolvedFromProjectile;
        }

        // Check if shooter is a LivingEntity and look at what they're holding
        net.minecraft.world.entity.Entity owner = projectile.m_19749_();
        // The held stacks are returned through m_41777_ and are used only when the projectile
        // itself yields nothing.
        if (owner instanceof net.minecraft.world.entity.LivingEntity livingOwner) {
            // Check main hand first
            net.minecraft.world.item.ItemStack mainHand = livingOwner.m_21205_();
            if (!mainHand.m_41619_()) {
                return mainHand.m_41777_();
            }
            // Check offhand as fallback
            net.minecraft.world.item.ItemStack offHand = livingOwner.m_21206_();
            if (!offHand.m_41619_()) {
                return offHand.m_41777_();
            }
        }

        // Final fallback: create a placeholder item based on projectile type
        try {
            // Any exception while building the type id or placeholder gives the empty stack.
            String entityTypeId = net.minecraft.world.entity.EntityType.m_20613_(projectile.m_6095_()).toString();
            return createPlaceholderItem(entityTypeId);
        } catch (Exception e) {
            // If all else fails, return an empty item
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
    }

    /**
     * Called once per class by computeIfAbsent; any of the three accessors may be null and is
     * stored that way.
     */
    private static ProjectileItemAccessors resolveProjectileItemAccessors(Class<?> projectileClass) {
        Method pickupMethod = findNoArgItemStackMethod(projectileClass, "getPickupItem");
        Method itemMethod = findNoArgItemStackMethod(projectileClass, "getItem");
        Field itemField = findItemStackField(projectileClass);
        return new ProjectileItemAccessors(pickupMethod, itemMethod, itemField);
    }

    private static Method findNoArgItemStackMethod(Class<?> projectileClass, String methodName) {
        // getMethods sees only public methods, inherited ones included. The first match by exact
        // name with no parameters and an ItemStack-compatible return type is taken.
        for (Method method : projectileClass.getMethods()) {
            if (method.getName().equals(methodName)
                    && method.getParameterCount() == 0
                    && net.minecraft.world.item.ItemStack.class.isAssignableFrom(method.getReturnType())) {
                return method;
            }
        }
        return null;
    }

    private static Field findItemStackField(Class<?> projectileClass) {
        // Walks from the concrete class up through its superclasses, stopping before Object, and
        // takes the first ItemStack-typed field that getDeclaredFields lists. The JDK does not
        // specify the order of that list.
        for (Class<?> currentClass = projectileClass; currentClass != null && currentClass != Object.class; currentClass = currentClass.getSuperclass()) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (ItemStack.class.isAssignableFrom(field.getType())) {
                    // setAccessible is called here, at lookup time, so readItemStackField can read
                    // a private field; if it throws, the exception leaves computeIfAbsent and is
                    // caught in onEntityJoin.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Each step yields an empty stack on a null accessor or a failure, so the next step is tried;
     * the field read is the last step.
     */
    private static ItemStack tryResolveProjectileItem(Projectile projectile, ProjectileItemAccessors accessors) {
        ItemStack pickupItem = invokeItemStackMethod(projectile, accessors.pickupMethod());
        if (!pickupItem.m_41619_()) {
            return pickupItem;
        }

        ItemStack storedItem = invokeItemStackMethod(projectile, accessors.itemMethod());
        if (!storedItem.m_41619_()) {
            return storedItem;
        }

        return readItemStackField(projectile, accessors.itemField());
    }

    /**
     * A null method, a non-ItemStack or empty return value, or any invocation exception all give
     * the empty stack. A non-empty stack is returned through m_41777_.
     */
    private static ItemStack invokeItemStackMethod(Projectile projectile, Method method) {
        if (method == null) {
            return ItemStack.f_41583_;
        }

        try {
            Object value = method.invoke(projectile);
            if (value instanceof ItemStack stack && !stack.m_41619_()) {
                return stack.m_41777_();
            }
        } catch (Exception ignored) {
            // Silently fail and use fallback
        }
        return ItemStack.f_41583_;
    }

    /**
     * Same contract as invokeItemStackMethod, applied to the cached field.
     */
    private static ItemStack readItemStackField(Projectile projectile, Field field) {
        if (field == null) {
            return ItemStack.f_41583_;
        }

        try {
            Object value = field.get(projectile);
            if (value instanceof ItemStack stack && !stack.m_41619_()) {
                return stack.m_41777_();
            }
        } catch (Exception ignored) {
            // Silently fail and use fallback
        }
        return ItemStack.f_41583_;
    }

    /**
     * Creates a placeholder item for projectiles without corresponding items.
     */
    private static net.minecraft.world.item.ItemStack createPlaceholderItem(String entityTypeId) {
        // Create a simple placeholder item to indicate it was a projectile launch
        ItemStack placeholder = new ItemStack(net.minecraft.world.item.Items.f_42398_);
        // The name is "Projectile:" plus the type id; for example, a type id of "minecraft:arrow"
        // gives "Projectile:minecraft:arrow".
        placeholder.m_41714_(net.minecraft.network.chat.Component.m_237113_("Projectile:" + entityTypeId));
        return placeholder;
    }

    /**
     * Holds the reflection results for one projectile class; any component may be null when
     * nothing matched.
     */
    private record ProjectileItemAccessors(Method pickupMethod, Method itemMethod, Field itemField) {
    }
}
