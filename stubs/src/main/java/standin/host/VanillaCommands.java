// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the few plain vanilla commands a player
// needs: /tag, /give, /summon, /setblock, /kill, registered on the server's dispatcher before the mod's commands.
package standin.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaCommands {
  private static final DynamicCommandExceptionType UNKNOWN_ITEM =
      new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
  private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
      new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
  private static final DynamicCommandExceptionType UNKNOWN_ENTITY =
      new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' in registry minecraft:entity_type"));
  private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
  private static final SimpleCommandExceptionType TAG_ADD_FAILED =
      new SimpleCommandExceptionType(new LiteralMessage("Nothing changed. The targets either already have the tag or have too many tags"));
  private static final SimpleCommandExceptionType TAG_REMOVE_FAILED =
      new SimpleCommandExceptionType(new LiteralMessage("Nothing changed. The targets do not have that tag"));
  private static final SimpleCommandExceptionType SETBLOCK_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));
  private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

  private VanillaCommands() {
  }

  // A single word (brigadier's StringArgumentType.word()).
  private static final class Word implements ArgumentType<String> {
    @Override
    public String parse(StringReader reader) {
      return reader.readUnquotedString();
    }
  }

  static void register(CommandDispatcher<CommandSourceStack> d) {
    d.register(Commands.m_82127_("tag").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82127_("add").then(Commands.m_82129_("name", new Word())
                .executes(c -> tagAdd(c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getArgument("name", String.class)))))
            .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", new Word())
                .executes(c -> tagRemove(c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getArgument("name", String.class)))))
            .then(Commands.m_82127_("list").executes(c -> tagList(c.getSource(), EntityArgument.m_91461_(c, "targets"))))));

    d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                .executes(c -> give(c, 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                    .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));

    d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
            .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), c.getSource().m_81371_()))
            .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), Vec3Argument.m_120844_(c, "pos"))))));

    d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
            .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_())
                .executes(c -> setblock(c.getSource(), BlockPosArgument.m_118242_(c, "pos"), ResourceLocationArgument.m_107011_(c, "block"))))));

    d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
        .executes(c -> kill(c.getSource(), List.of(c.getSource().m_81374_())))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .executes(c -> kill(c.getSource(), EntityArgument.m_91461_(c, "targets")))));
  }

  private static String name(Entity e) {
    return e.m_5446_().getString();
  }

  private static void success(CommandSourceStack source, String text) {
    source.m_288197_(() -> Component.m_237113_(text), true);
  }

  private static int tagAdd(CommandSourceStack source, Collection<? extends Entity> targets, String tag) throws CommandSyntaxException {
    int n = 0;
    for (Entity e : targets) if (e.m_20049_(tag)) n++;
    if (n == 0) throw TAG_ADD_FAILED.create();
    success(source, targets.size() == 1 ? "Added tag '" + tag + "' to " + name(targets.iterator().next())
        : "Added tag '" + tag + "' to " + targets.size() + " entities");
    return n;
  }

  private static int tagRemove(CommandSourceStack source, Collection<? extends Entity> targets, String tag) throws CommandSyntaxException {
    int n = 0;
    for (Entity e : targets) if (e.m_20137_(tag)) n++;
    if (n == 0) throw TAG_REMOVE_FAILED.create();
    success(source, targets.size() == 1 ? "Removed tag '" + tag + "' from " + name(targets.iterator().next())
        : "Removed tag '" + tag + "' from " + targets.size() + " entities");
    return n;
  }

  private static int tagList(CommandSourceStack source, Collection<? extends Entity> targets) {
    TreeSet<String> tags = new TreeSet<>();
    for (Entity e : targets) tags.addAll(e.m_19880_());
    if (targets.size() == 1) {
      Entity e = targets.iterator().next();
      success(source, tags.isEmpty() ? name(e) + " has no tags" : name(e) + " has " + tags.size() + " tags: " + String.join(", ", tags));
    } else {
      success(source, tags.isEmpty() ? "The " + targets.size() + " entities have no tags"
          : "The " + targets.size() + " entities have " + tags.size() + " total tags: " + String.join(", ", tags));
    }
    return tags.size();
  }

  private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
    ResourceLocation id = ResourceLocationArgument.m_107011_(c, "item");
    Item item = ForgeRegistries.ITEMS.getValue(id);
    if (item == null) throw UNKNOWN_ITEM.create(id);
    List<ServerPlayer> players = new ArrayList<>();
    for (Entity e : EntityArgument.m_91461_(c, "targets")) if (e instanceof ServerPlayer p) players.add(p);
    if (players.isEmpty()) throw NO_PLAYER.create();
    for (ServerPlayer p : players) {
      ItemStack stack = new ItemStack(item, count);
      if (!p.m_36356_(stack) || !stack.m_41619_()) {
        p.m_36176_(stack, false);
      }
    }
    success(c.getSource(), players.size() == 1 ? "Gave " + count + " [" + id + "] to " + name(players.get(0))
        : "Gave " + count + " [" + id + "] to " + players.size() + " players");
    return players.size();
  }

  private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
    if (type == null) type = EntityType.m_20632_(id.toString()).orElse(null);
    if (type == null) throw UNKNOWN_ENTITY.create(id);
    ServerLevel level = source.m_81372_();
    Entity e = type.m_20615_(level);
    if (e == null) throw SUMMON_FAILED.create();
    e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
    if (e instanceof Mob mob) {
      mob.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
    }
    if (!level.m_7967_(e)) throw SUMMON_FAILED.create();
    success(source, "Summoned new " + name(e) + " (id " + e.m_19879_() + ")");
    return 1;
  }

  private static int setblock(CommandSourceStack source, BlockPos pos, ResourceLocation id) throws CommandSyntaxException {
    Block block = ForgeRegistries.BLOCKS.getValue(id);
    if (block == null) throw UNKNOWN_BLOCK.create(id);
    if (!source.m_81372_().m_7731_(pos, block.m_49966_(), 2)) throw SETBLOCK_FAILED.create();
    success(source, "Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
    return 1;
  }

  private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
    for (Entity e : targets) {
      if (e instanceof LivingEntity living) {
        // Entity.kill(): the hurt may be refused by the entity; a death then unloads it after its death animation.
        living.m_6469_(living.m_269291_().m_269264_(), Float.MAX_VALUE);
      } else {
        e.m_142687_(Entity.RemovalReason.KILLED);
      }
    }
    success(source, targets.size() == 1 ? "Killed " + name(targets.iterator().next()) : "Killed " + targets.size() + " entities");
    return targets.size();
  }
}
