package chrono.block;

import chrono.entity.EntityRegistry;
import chrono.sound.SoundsRegistry;
import chrono.time.ChronoTickrate;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Block entity of the time bomb. activate() starts a time field that grows to FIELD_RADIUS and
 * freezes the selected kind of entity inside it by giving it the "FreezeTime" tag (the tag the
 * freeze beams use, picked up by the per-tick freeze scan). When the field ends the tagged
 * entities are released and the bomb is spent (isBroken).
 *
 * <p>Modes, as on the TimeBombScreen wheel: 1 Friendly, 2 Hostile, 3 Neutral, 4 Players,
 * 5 Custom filter (an entity id, namespace optional), 6 Everything. The activating player is
 * never affected, nor are time-whitelisted entities.
 */
public class TimeBombEntity extends BlockEntity implements GeoAnimatable {
    public static final String FREEZE_TAG = "FreezeTime";
    /** Final radius of the field in blocks. */
    public static final float FIELD_RADIUS = 10.0F;
    /** Ticks for the field to grow from 0 to FIELD_RADIUS. */
    public static final int EXPAND_TICKS = 40;
    /** Total lifetime of the field in ticks (20 s). */
    public static final int FIELD_TICKS = 400;
    /** Entity capture runs every this many ticks. */
    private static final int CAPTURE_INTERVAL = 5;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Once true it is never cleared here; it is saved, synced and carried onto the item by
     * pick-up.
     */
    public boolean isBroken = false;
    public boolean isActive = false;
    public float currentRadius = 0.0F;
    /** Client-only: set while this bomb's screen is open. Never saved or synced. */
    public boolean isInteracting = false;

    /**
     * 0 means no mode chosen; activate only ever stores 1 to 6.
     */
    private int mode = 0;
    /**
     * Stored trimmed and lower-cased; it may be set in any mode but is only read in mode 5.
     */
    private String filter = "";
    /**
     * Kept after the field ends; null until the first activation.
     */
    @Nullable
    private UUID ownerUuid;
    private int activeTicks = 0;
    /**
     * Only entities this bomb tagged itself, so release never strips a tag that a beam or another
     * bomb set.
     */
    private final Set<UUID> frozenEntities = new HashSet<>();

    public TimeBombEntity(BlockPos pos, BlockState blockState) {
        super(BlockRegistry.TIME_BOMB.get(), pos, blockState);
    }

    /**
     * Starts the field. Ignored when the bomb is spent, already running, or the mode is unknown.
     */
    public void activate(UUID playerUuid, int mode, String filter) {
        Level level = this.f_58857_;
        // Server only; the client learns the new state through sync().
        if (level == null || level.f_46443_ || isBroken || isActive) return;
        if (mode < 1 || mode > 6) return;
        // Lower-cased so it can be compared with entity ids; null is treated as empty.
        String cleanFilter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        // An empty custom filter would match nothing, so the field is not started.
        if (mode == 5 && cleanFilter.isEmpty()) return;

        this.ownerUuid = playerUuid;
        this.mode = mode;
        this.filter = cleanFilter;
        this.isActive = true;
        this.activeTicks = 0;
        this.currentRadius = 0.0F;
        level.m_5594_(null, this.f_58858_, SoundsRegistry.BOMB_ACTIVATE.get(), SoundSource.BLOCKS, 1.5F, 1.0F);
        // Pushes isActive to the client so its ticker starts growing the radius there too.
        sync();
    }

    /**
     * Called every tick on both sides by the block's ticker.
     */
    public void tick() {
        Level level = this.f_58857_;
        if (level == null || !isActive) return;
        activeTicks++;
        // Linear growth: tick 10 gives 2.5, tick 20 gives 5.0, and from tick 40 on it stays at
        // 10.0.
        currentRadius = FIELD_RADIUS * Math.min(1.0F, activeTicks / (float) EXPAND_TICKS);
        // The client stops here; capture and finish happen only on the server.
        if (level.f_46443_) return;

        // Runs on ticks 5, 10, ... 400, so 80 scans over the field's life; the first one already
        // has radius 1.25.
        if (activeTicks % CAPTURE_INTERVAL == 0) {
            captureEntities((ServerLevel) level);
        }
        // The scan on tick 400 runs first, then finish releases everything captured.
        if (activeTicks >= FIELD_TICKS) {
            finish();
        }
    }

    private void captureEntities(ServerLevel level) {
        Vec3 center = Vec3.m_82512_(this.f_58858_);
        double r = currentRadius;
        if (r <= 0.1D) return;
        // The box only narrows the query; the distance test below makes the field a sphere.
        AABB box = new AABB(center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r,
                center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r);
        List<Entity> candidates = level.m_6249_((Entity) null, box, this::matchesMode);
        boolean changed = false;
        for (Entity entity : candidates) {
            // Compared squared to avoid a square root, measured from the block centre.
            if (entity.m_20238_(center) > r * r) continue;
            // Already frozen by something else: not claimed, so this bomb will not release it.
            if (entity.m_19880_().contains(FREEZE_TAG)) continue;
            // Tracked only when the tag was actually added.
            if (entity.m_20049_(FREEZE_TAG)) {
                frozenEntities.add(entity.m_20148_());
                changed = true;
            }
        }
        if (changed) {
            // Marks the block entity for saving so the frozen list survives a reload.
            this.m_6596_();
        }
    }

    private boolean matchesMode(Entity entity) {
        if (entity == null || !entity.m_6084_()) return false;
        // The activating player is never caught, in any mode.
        if (ownerUuid != null && ownerUuid.equals(entity.m_20148_())) return false;
        if (entity.m_5833_()) return false;
        // Whitelisted entities (and Palladium effect entities) keep moving in every mode.
        if (ChronoTickrate.isImmuneEntity(entity)) return false;
        switch (mode) {
            case 1:
                // Players are left out here because mode 4 covers them.
                return entity instanceof LivingEntity && !(entity instanceof Player)
                        && !(entity instanceof Enemy) && !(entity instanceof NeutralMob);
            case 2:
                return entity instanceof Enemy;
            case 3:
                return entity instanceof NeutralMob;
            case 4:
                return entity instanceof Player;
            case 5:
                return matchesFilter(entity);
            case 6:
                // Every living entity, players included apart from the owner; non-living entities
                // are never frozen.
                return entity instanceof LivingEntity;
            default:
                return false;
        }
    }

    /**
     * "iron_golem" matches any namespace; "minecraft:iron_golem" must match exactly.
     */
    private boolean matchesFilter(Entity entity) {
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        // An empty filter never matches.
        if (id == null || filter.isEmpty()) return false;
        // A colon means a full id, compared as namespace:path.
        if (filter.indexOf(':') >= 0) {
            return id.toString().equals(filter);
        }
        return id.m_135815_().equals(filter);
    }

    /**
     * Ends the field: frozen entities are released and the bomb is spent.
     */
    private void finish() {
        releaseFrozen();
        isActive = false;
        // Permanent: activate refuses a broken bomb.
        isBroken = true;
        currentRadius = 0.0F;
        activeTicks = 0;
        sync();
    }

    private void releaseFrozen() {
        if (!(this.f_58857_ instanceof ServerLevel level) || frozenEntities.isEmpty()) return;
        for (UUID uuid : frozenEntities) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) {
                entity.m_20137_(FREEZE_TAG);
            }
        }
        // Cleared even for UUIDs whose entity was not found.
        frozenEntities.clear();
    }

    private void sync() {
        // Sending a block update with an unchanged state is what makes the client receive the
        // update tag below.
        this.m_6596_();
        Level level = this.f_58857_;
        if (level != null) {
            BlockState state = level.m_8055_(this.f_58858_);
            level.m_7260_(this.f_58858_, state, state, 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("isBroken", isBroken);
        tag.m_128379_("isActive", isActive);
        tag.m_128405_("activeTicks", activeTicks);
        tag.m_128405_("mode", mode);
        tag.m_128359_("filter", filter);
        if (ownerUuid != null) {
            // Written only when set; load turns an absent key back into null.
            tag.m_128362_("owner", ownerUuid);
        }
        ListTag frozen = new ListTag();
        for (UUID uuid : frozenEntities) {
            frozen.add(NbtUtils.m_129226_(uuid));
        }
        tag.m_128365_("frozen", frozen);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        isBroken = tag.m_128471_("isBroken");
        isActive = tag.m_128471_("isActive");
        activeTicks = tag.m_128451_("activeTicks");
        mode = tag.m_128451_("mode");
        filter = tag.m_128461_("filter");
        ownerUuid = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
        // Recomputed from activeTicks with the same formula as tick(): 20 ticks gives 5.0.
        currentRadius = isActive ? FIELD_RADIUS * Math.min(1.0F, activeTicks / (float) EXPAND_TICKS) : 0.0F;
        // Cleared first, because update packets load into an already existing block entity.
        frozenEntities.clear();
        // 11 = int array, the tag type of a stored UUID.
        ListTag frozen = tag.m_128437_("frozen", 11);
        for (Tag element : frozen) {
            frozenEntities.add(NbtUtils.m_129233_(element));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The client gets the same data as a save, including the frozen list.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new AnimationController<>(this,
                        "main_controller", 0,
                        this::animationPredicate
                )
        );
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(
            AnimationState<E> event) {
        event.getController().setAnimation(
                RawAnimation.begin()
                        .thenLoop("animation.chronosapien_time_bomb.idle")
        );
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object o) {
        // Same render tick as the other animated block entities of the mod.
        return RenderUtils.getCurrentTick();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        Level level = this.f_58857_;
        // Server only; the client never creates the marker.
        if (level != null && !level.f_46443_) {
            BlockMarkerHelper.ensureMarker(level, this.f_58858_,
                    EntityRegistry.TIME_BOMB_MARKER.get());
        }
    }

    @Override
    public void m_7651_() {
        Level level = this.f_58857_;
        if (level != null && !level.f_46443_) {
            // A bomb removed (or unloaded) mid-field lets its captives go.
            releaseFrozen();
            BlockMarkerHelper.removeMarkerAt(level, this.f_58858_,
                    EntityRegistry.TIME_BOMB_MARKER.get());
        }
        super.m_7651_();
    }
}
