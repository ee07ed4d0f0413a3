/*
 * Registers the server command /chrono upgradeBeamHit <pos> and holds the shared server-side
 * handling for a beam hit on one block. The command, applyHit and applyPlantGrowthHit each read
 * the block state at the position and pass it to handleHit or tryApplyBonemealEffect. handleHit
 * tries a fixed chain of conversions and stops at the first that applies. The chain covers smelter
 * progress pushed through block entity NBT, block swaps found by registry name, repeated bone-meal
 * growth, and finally a grayscale packet plus a scheduled removal for wood and plant blocks and
 * the positions connected to them. Block and particle changes are made directly on the level; the
 * delayed removal is handed to GrayBlockServerManager.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only static members, so no instance is needed; the TagKey fields are built when the class is
 * first loaded.
 */
public class UpgradeBeamHitCommand {

    /**
     * The command takes one block position argument and does all its work through handleHit; it
     * has no permission check of its own.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .then(
                                Commands.m_82127_("upgradeBeamHit")
                                        .then(
                                                Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                        .executes(ctx -> {
                                                            BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                                                            ServerLevel level = ctx.getSource().m_81372_();
                                                            BlockState state = level.m_8055_(pos);

                                                            // The state is read once here and passed down, so
                                                            // every rule in handleHit judges the block as it was
                                                            // before any change.
                                                            handleHit(level, pos, state);
                                                            // Reports success even when no rule matched the
                                                            // block.
                                                            return 1;
                                                        })
                                        )
                        )
        );
    }

    /**
     * 時間変化ビームが当たった際のサーバー側処理の共通入口。
     * 精錬促進 -> 珊瑚の枯死 -> スポンジ乾燥 -> コンクリート化 -> 菌糸化 -> 成長促進 -> 樹木/植物などの腐敗処理。
     */
    public static void applyHit(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        handleHit(level, pos, state);
    }

    /**
     * 植物・作物・木などの成長促進だけを行う。
     * @return 成長促進を適用できた場合 true。適用できなかった場合 false。
     */
    public static boolean applyPlantGrowthHit(ServerLevel level, BlockPos pos) {
        // Skips every conversion rule and the decay step; only the bone-meal growth path runs, and
        // its result is returned unchanged.
        BlockState state = level.m_8055_(pos);
        return tryApplyBonemealEffect(level, pos, state);
    }


    /**
     * Rules run in a fixed order and the first that changes the block returns, so order decides
     * the result: a smelter is never decayed, and a block that takes bone meal is grown, not
     * grayed. When a rename target is not registered, control falls through to the later rules.
     */
    private static void handleHit(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();

        if (block == Blocks.f_50016_) return;

        // Every later rule except the dirt rule and the bone-meal rule looks at the registry path,
        // so an unregistered block is left alone.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) return;

        String path = id.m_135815_();
        String namespace = id.m_135827_();

        // 1. 炉・精錬台系：燃焼処理や精錬処理を完成直前まで一気に進める。内部進捗キーを総当たりで拾うため他MODの実装に比較的強い。
        if (tryAccelerateSmelting(level, pos, state, path)) {
            return;
        }

        // 2. コーラル系 -> 死んだブロック
        if ((path.contains("coral") || path.contains("coral_block") || path.contains("coral_fan")) && !path.startsWith("dead_")) {
            Block deadBlock = findBlock(namespace, "dead_" + path);
            // Both null and the block rejected at the top of this method count as "no such block",
            // so a block with no dead_ form goes on to the next rules.
            if (deadBlock != null && deadBlock != Blocks.f_50016_) {
                level.m_7731_(pos, deadBlock.m_49966_(), 3);
                spawnParticles(level, pos);
                return;
            }
        }

        // 3. 濡れたスポンジ -> スポンジ
        if (path.equals("wet_sponge")) {
            Block sponge = findBlock(namespace, "sponge");
            if (sponge != null && sponge != Blocks.f_50016_) {
                level.m_7731_(pos, sponge.m_49966_(), 3);
                spawnCloudParticles(level, pos);
                return;
            }
        }

        // 4. コンクリート粉 -> コンクリート
        if (path.endsWith("_concrete_powder")) {
            // Keeps the color prefix: red_concrete_powder loses its 16-character suffix to give
            // red, which becomes red_concrete.
            String concretePath = path.substring(0, path.length() - "_concrete_powder".length()) + "_concrete";
            Block concrete = findBlock(namespace, concretePath);
            if (concrete != null && concrete != Blocks.f_50016_) {
                level.m_7731_(pos, concrete.m_49966_(), 3);
                return;
            }
        }

        // 5. 土（上が空気でない場合） -> 菌糸
        if (block == Blocks.f_50493_ && !level.m_8055_(pos.m_7494_()).m_60795_()) {
            level.m_7731_(pos, Blocks.f_50195_.m_49966_(), 3);
            spawnMyceliumParticles(level, pos);
            return;
        }

        // 6. 植物・作物・樹木系は骨粉効果を即時適用
        if (tryApplyBonemealEffect(level, pos, state)) {
            return;
        }

        // 7. 作物系のブロックは腐敗させない
        if (isProtectedCropLikeBlock(state, path)) {
            return;
        }

        // 8. 樹木/植物などの広域腐敗処理
        if (isDecayingBlock(state, path)) {
            applyGrayBlock(level, pos, state);
        }
    }

    /**
     * Returns true once the first growth check passes, even if fewer than five growth steps then
     * run.
     */
    private static boolean tryApplyBonemealEffect(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();
        if (!(block instanceof BonemealableBlock bonemealableBlock)) {
            return false;
        }

        // 草ブロックは骨粉効果の対象から外す。
        if (block instanceof GrassBlock || block == Blocks.f_50440_) {
            return false;
        }

        if (!bonemealableBlock.m_7370_(level, pos, state, false)) {
            return false;
        }

        // 複数段成長が可能な樹木/植物にも対応するため、骨粉効果を最大5回繰り返す。
        for (int i = 0; i < 5; i++) {
            // The state is read again on every pass because a growth step can replace the block
            // (for example a sapling becoming a tree), and the loop stops once the new block no
            // longer takes bone meal or cannot grow further.
            BlockState currentState = level.m_8055_(pos);
            Block currentBlock = currentState.m_60734_();
            if (!(currentBlock instanceof BonemealableBlock currentBonemealable)) {
                break;
            }
            if (!currentBonemealable.m_7370_(level, pos, currentState, false)) {
                break;
            }
            // Uses the level's own random source, so how much a plant grows per step varies.
            currentBonemealable.m_214148_(level, level.f_46441_, pos, currentState);
        }

        spawnGrowthParticles(level, pos);
        return true;
    }

    /**
     * Mirrors the grass exclusion in tryApplyBonemealEffect so that grass can still reach the
     * decay step.
     */
    private static boolean isProtectedCropLikeBlock(BlockState state, String path) {
        Block block = state.m_60734_();
        if (block instanceof GrassBlock || block == Blocks.f_50440_) {
            return false;
        }
        if (block instanceof BonemealableBlock) {
            return true; // 骨粉対象のブロックは成長促進側で扱うものとみなし、腐敗させない。
        }
        // Matches on substrings of the registry path only, so any block whose name contains for
        // example berry is protected whatever its type.
        return path.contains("crop")
                || path.contains("seed")
                || path.contains("berry")
                || path.contains("sapling")
                || path.contains("sprout")
                || path.contains("shoot")
                || path.contains("propagule");
    }

    /**
     * Tag keys only name a tag; whether a block belongs to one is decided by the loaded tag data
     * each time the keys are tested.
     */
    private static final TagKey<Block> FORGE_FURNACES = createBlockTag("forge", "furnaces");
    private static final TagKey<Block> MINECRAFT_FENCE_GATES = createBlockTag("minecraft", "fence_gates");
    private static final TagKey<Block> FORGE_WOODEN_FENCES = createBlockTag("forge", "fences/wooden");
    private static final TagKey<Block> FORGE_WOODEN_FENCE_GATES = createBlockTag("forge", "fence_gates/wooden");
    private static final TagKey<Block> FORGE_WOODEN_DOORS = createBlockTag("forge", "doors/wooden");
    private static final TagKey<Block> FORGE_WOODEN_TRAPDOORS = createBlockTag("forge", "trapdoors/wooden");
    private static final TagKey<Block> FORGE_WOODEN_BUTTONS = createBlockTag("forge", "buttons/wooden");
    private static final TagKey<Block> FORGE_WOODEN_PRESSURE_PLATES = createBlockTag("forge", "pressure_plates/wooden");
    private static final TagKey<Block> FORGE_WOODEN_CHESTS = createBlockTag("forge", "chests/wooden");
    private static final TagKey<Block> FORGE_WOODEN_BARRELS = createBlockTag("forge", "barrels/wooden");
    private static final TagKey<Block> FORGE_WOODEN_LADDERS = createBlockTag("forge", "ladders/wooden");
    private static final TagKey<Block> FORGE_WOODEN_SIGNS = createBlockTag("forge", "signs/wooden");

    /**
     * Builds a block-registry tag key from a namespace and path, e.g. forge:doors/wooden.
     */
    private static TagKey<Block> createBlockTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(namespace, path));
    }

    /**
     * Any block that matches by class, tag or name consumes the hit, even when nothing in its NBT
     * changes.
     */
    private static boolean tryAccelerateSmelting(ServerLevel level, BlockPos pos, BlockState state, String path) {
        Block block = state.m_60734_();
        boolean isFurnaceLike =
                block instanceof AbstractFurnaceBlock
                        || state.m_204336_(FORGE_FURNACES)
                        || pathLooksLikeSmelter(path);

        if (!isFurnaceLike) return false;

        // Without a block entity there is no NBT to change, but returning true still keeps the
        // block out of the later rules.
        BlockEntity be = level.m_7702_(pos);

        // BEが取得できない場合でもパーティクル通知だけ行い、処理済みとして返す。
        if (be == null) {
            spawnFlameParticles(level, pos);
            return true;
        }

        // Edits the full saved NBT of the block entity rather than its fields; the edited copy is
        // loaded back in only if a value changed.
        CompoundTag tag = be.m_187482_();
        boolean changed = pushProgressFields(tag);
        if (changed) {
            be.m_142466_(tag);
            be.m_6596_();
            // Marks the block entity dirty and sends a block update with the same old and new
            // state, so clients get the new data.
            level.m_7260_(pos, state, state, 3);
        }

        spawnFlameParticles(level, pos);
        return true;
    }

    /**
     * A name-only guess: any path containing, for example, blast or oven counts as a smelter, even
     * if it is not one.
     */
    private static boolean pathLooksLikeSmelter(String path) {
        return path.contains("furnace")
                || path.contains("smelter")
                || path.contains("smeltery")
                || path.contains("smoker")
                || path.contains("blast")
                || path.contains("kiln")
                || path.contains("oven")
                || path.contains("cooker")
                || path.contains("crucible")
                || path.endsWith("_forge")
                || path.endsWith("_alloyer")
                || path.contains("infuser")
                || path.contains("pulverizer")
                || path.contains("crusher")
                || path.contains("grinder")
                || path.contains("centrifuge");
    }

    /**
     * NBT内（入れ子を含む）の燃焼時間や cookTime / progress 等の進行値を引き上げる。
     * 燃焼時間は最低200、進行値は対応する合計値の直前（見つからなければ199）まで進め、合計値系の値は変更しない。
     */
    private static boolean pushProgressFields(CompoundTag root) {
        boolean changed = false;
        // Iterates over a copy of the key set because values are written back into the same
        // compound while looping.
        for (String key : new ArrayList<>(root.m_128431_())) {
            Tag value = root.m_128423_(key);
            if (value == null) continue;

            // Nested compounds are searched recursively; lists are not entered, so values stored
            // inside lists are left alone.
            if (value instanceof CompoundTag child) {
                if (pushProgressFields(child)) changed = true;
                continue;
            }

            // Only int, short and long values are considered; other number types such as float are
            // skipped.
            if (!(value instanceof IntTag) && !(value instanceof ShortTag) && !(value instanceof LongTag)) {
                continue;
            }

            String lower = key.toLowerCase(Locale.ROOT);

            // Keys are compared in lower case, so BurnTime and burn_time both match. Example:
            // BurnTime 0 becomes 200, while 1600 is left alone.
            if (lower.equals("burntime") || lower.equals("littime")
                    || lower.equals("burn_time") || lower.equals("lit_time")) {
                int current = root.m_128451_(key);
                if (current < 200) {
                    root.m_128405_(key, 200);
                    changed = true;
                }
                continue;
            }

            // Total values are skipped so that a key such as cookTimeTotal is never raised and the
            // progress target computed from it stays put.
            if (isTotalLikeName(lower)) continue;

            if (isProgressLikeName(lower)) {
                int total = findCompanionTotal(root, key);
                // Example: CookTime 30 with CookTimeTotal 200 gives a target of 199, one tick
                // short of finishing; with no total found the target is 199.
                int target = total > 0 ? total - 1 : 199;
                int current = root.m_128451_(key);
                if (current < target) {
                    root.m_128405_(key, target);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Any name containing progress counts unless it also reads as a total, so progressmax is
     * excluded while progress_ticks is accepted.
     */
    private static boolean isProgressLikeName(String lower) {
        if (lower.contains("progress")) {
            return !isTotalLikeName(lower);
        }
        return (lower.equals("cooktime") || lower.equals("cook_time")
                || lower.equals("worktime") || lower.equals("work_time")
                || lower.equals("processtime") || lower.equals("process_time")
                || lower.equals("smelttime") || lower.equals("smelt_time")
                || lower.equals("operatingticks") || lower.equals("operating_ticks"))
                && !isTotalLikeName(lower);
    }

    /**
     * Broad substring and suffix rules: maxenergy, startsWith max, is also treated as a total and
     * so never changed.
     */
    private static boolean isTotalLikeName(String lower) {
        return lower.endsWith("total") || lower.endsWith("totaltime") || lower.endsWith("_total")
                || lower.endsWith("_max") || lower.startsWith("max")
                || lower.contains("required") || lower.contains("recipetime") || lower.contains("recipe_time");
    }

    /**
     * Candidates are checked with the original key's casing, in order, and the first positive
     * value wins; 0 means no usable total.
     */
    private static int findCompanionTotal(CompoundTag tag, String progressKey) {
        String[] candidates = {
                progressKey + "Total",
                progressKey + "_total",
                progressKey + "Max",
                progressKey + "_max",
                "max" + capitalize(progressKey),
                "Max" + capitalize(progressKey),
                "recipeTime",
                "RecipeTime",
                "processMax",
                "process_max",
                "totalCookTime",
                "TotalCookTime"
        };

        // Example: for key CookTime the second entry is CookTimeTotal; for progress the fifth is
        // maxProgress.
        for (String c : candidates) {
            if (tag.m_128441_(c)) {
                int v = tag.m_128451_(c);
                if (v > 0) return v;
            }
        }
        return 0;
    }

    /**
     * Only the first character is changed: cookTime becomes CookTime. Null and empty strings come
     * back as given.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Shared particle pattern: count, spread on each axis and speed, centered on the block by
     * adding 0.5 to each coordinate.
     */
    private static void spawnFlameParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ParticleTypes.f_123744_,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5,
                8,
                0.35, 0.35, 0.35,
                0.0
        );
    }

    /**
     * Callers compare the result to both null and the block rejected at the top of handleHit, so
     * either counts as not found.
     */
    private static Block findBlock(String namespace, String path) {
        return ForgeRegistries.BLOCKS.getValue(
                new ResourceLocation(namespace, path)
        );
    }

    /**
     * Wood products are tested first, then plant tags and classes, then name substrings such as
     * flower or roots.
     */
    private static boolean isDecayingBlock(BlockState state, String path) {
        Block block = state.m_60734_();
        if (isWoodProduct(state, path)) return true;

        return state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13104_)
                || block instanceof BushBlock
                || block instanceof TallGrassBlock
                || block instanceof VineBlock
                || block instanceof LeavesBlock
                || path.contains("leaf")
                || path.contains("flower")
                || path.contains("sapling")
                || path.contains("mushroom")
                || path.contains("fungus")
                || path.contains("roots")
                || path.contains("rooty")
                || path.contains("foliage");
    }

    /**
     * The substring tests are broad: any path containing log, stem or wood matches, whatever the
     * block is made of.
     */
    private static boolean isWoodProduct(BlockState state, String path) {
        return state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13092_)
                || state.m_204336_(BlockTags.f_13095_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13100_)
                || state.m_204336_(BlockTags.f_13097_)
                || state.m_204336_(BlockTags.f_13096_)
                || state.m_204336_(BlockTags.f_13102_)
                || state.m_204336_(Tags.Blocks.BOOKSHELVES)
                || state.m_204336_(MINECRAFT_FENCE_GATES)
                || state.m_204336_(FORGE_WOODEN_FENCES)
                || state.m_204336_(FORGE_WOODEN_FENCE_GATES)
                || state.m_204336_(FORGE_WOODEN_DOORS)
                || state.m_204336_(FORGE_WOODEN_TRAPDOORS)
                || state.m_204336_(FORGE_WOODEN_BUTTONS)
                || state.m_204336_(FORGE_WOODEN_PRESSURE_PLATES)
                || state.m_204336_(FORGE_WOODEN_CHESTS)
                || state.m_204336_(FORGE_WOODEN_BARRELS)
                || state.m_204336_(FORGE_WOODEN_LADDERS)
                || state.m_204336_(FORGE_WOODEN_SIGNS)
                || path.contains("wood")
                || path.contains("plank")
                || path.contains("log")
                || path.contains("stem")
                || path.contains("hyphae")
                || path.contains("branch")
                || path.contains("bamboo")
                || path.contains("fence_gate")
                || path.contains("palisade")
                || path.contains("bookshelf")
                || path.contains("ladder")
                || path.contains("hanging_sign");
    }

    /**
     * The starting block and every position returned for it by BlockStructureHelper are each
     * treated the same way.
     */
    private static void applyGrayBlock(ServerLevel level, BlockPos pos, BlockState state) {
        for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos, state)) {
            BlockState ts = level.m_8055_(target);
            // Positions that have already turned to air are skipped, so they get no packet and no
            // removal.
            if (ts.m_60795_()) continue;

            // ワールド内の全プレイヤーへ配信
            level.m_6907_().forEach(player ->
                    ChronoNetwork.sendToPlayer(
                            new GrayscaleBlockPacket(target, ts),
                            player
                    )
            );

            // 40tick後の除去を予約する。
            GrayBlockServerManager.scheduleRemove(level, target, 40);
        }
    }

    /**
     * Used only by the coral rule; the other conversions use the spawn methods that follow, and
     * the concrete rule spawns none.
     */
    private static void spawnParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ParticleTypes.f_123772_,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5,
                10,
                0.3, 0.3, 0.3,
                0.02
        );
    }

    private static void spawnCloudParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ParticleTypes.f_123796_,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5,
                10,
                0.3, 0.3, 0.3,
                0.02
        );
    }

    private static void spawnMyceliumParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ParticleTypes.f_123757_,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5,
                10,
                0.5, 0.5, 0.5,
                0.05
        );
    }

    private static void spawnGrowthParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ParticleTypes.f_123748_,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5,
                15,
                0.5, 0.5, 0.5,
                0.05
        );
    }
}
