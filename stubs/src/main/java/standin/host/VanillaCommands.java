// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the few plain vanilla commands a player
// needs: /tag, /give, /summon, /setblock, /enchant, /tp, /kill, /execute as, /attribute get, registered on the server's dispatcher before the mod's commands.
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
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
  private static final DynamicCommandExceptionType BAD_PROPERTY =
      new DynamicCommandExceptionType(p -> new LiteralMessage("Unknown block property or value '" + p + "'"));
  private static final SimpleCommandExceptionType SETBLOCK_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));
  private static final DynamicCommandExceptionType UNKNOWN_ENCHANTMENT =
      new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' in registry minecraft:enchantment"));
  private static final DynamicCommandExceptionType UNKNOWN_ATTRIBUTE =
      new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' in registry minecraft:attribute"));
  private static final SimpleCommandExceptionType NOT_ONE_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
  private static final DynamicCommandExceptionType NOT_LIVING =
      new DynamicCommandExceptionType(name -> new LiteralMessage("Target " + name + " is not a living entity"));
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

  // The rest of the line (brigadier's StringArgumentType.greedyString()).
  private static final class Rest implements ArgumentType<String> {
    @Override
    public String parse(StringReader reader) {
      String rest = reader.getRemaining();
      reader.setCursor(reader.getTotalLength());
      return rest;
    }
  }

  static void register(CommandDispatcher<CommandSourceStack> d) {
    // Palladium (listed as loaded) serves /superpower.
    net.threetag.palladium.command.SuperpowerCommand.register(d);
    // execute as <targets> run <command>: the command runs once per target with that entity as the source's entity.
    d.register(Commands.m_82127_("execute").requires(s -> s.m_6761_(2))
        .then(Commands.m_82127_("as").then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82127_("run").then(Commands.m_82129_("command", new Rest())
                .executes(c -> executeAs(d, c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getArgument("command", String.class))))))));

    d.register(Commands.m_82127_("tag").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82127_("add").then(Commands.m_82129_("name", new Word())
                .executes(c -> tagAdd(c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getArgument("name", String.class)))))
            .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", new Word())
                .executes(c -> tagRemove(c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getArgument("name", String.class)))))
            .then(Commands.m_82127_("list").executes(c -> tagList(c.getSource(), EntityArgument.m_91461_(c, "targets"))))));

    // The item is read as a bare id, so item NBT is not accepted; vanilla reads an item argument
    // that may carry NBT.
    d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                .executes(c -> give(c, 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                    .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));

    // Summon here takes no NBT argument and does not check the position against the world's
    // spawnable bounds; vanilla summon does both.
    d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
            .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), c.getSource().m_81371_()))
            .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                .executes(c -> summon(c.getSource(), ResourceLocationArgument.m_107011_(c, "entity"), Vec3Argument.m_120844_(c, "pos"))))));

    // This setblock has no replace, destroy or keep mode, and its block argument takes no {NBT}
    // for the block entity, unlike vanilla.
    d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
            .then(Commands.m_82129_("block", new BlockSpec())
                .executes(c -> setblock(c.getSource(), BlockPosArgument.m_118242_(c, "pos"), c.getArgument("block", String.class))))));

    d.register(Commands.m_82127_("enchant").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("enchantment", ResourceLocationArgument.m_106984_())
                .executes(c -> enchant(c.getSource(), EntityArgument.m_91461_(c, "targets"), ResourceLocationArgument.m_107011_(c, "enchantment"), 1))
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                    .executes(c -> enchant(c.getSource(), EntityArgument.m_91461_(c, "targets"), ResourceLocationArgument.m_107011_(c, "enchantment"),
                        IntegerArgumentType.getInteger(c, "level")))))));

    // Only coordinate destinations exist here, without rotation, facing or an entity as
    // destination, all of which vanilla tp offers.
    d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("location", Vec3Argument.m_120841_())
            .executes(c -> teleport(c.getSource(), List.of(c.getSource().m_81374_()), Vec3Argument.m_120844_(c, "location"))))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .then(Commands.m_82129_("location", Vec3Argument.m_120841_())
                .executes(c -> teleport(c.getSource(), EntityArgument.m_91461_(c, "targets"), Vec3Argument.m_120844_(c, "location"))))));

    // Only attribute get, without a scale, exists here; vanilla also has base and modifier
    // subcommands and multiplies the value by an optional scale before truncating it.
    d.register(Commands.m_82127_("attribute").requires(s -> s.m_6761_(2))
        .then(Commands.m_82129_("target", EntityArgument.m_91460_())
            .then(Commands.m_82129_("attribute", ResourceLocationArgument.m_106984_())
                .then(Commands.m_82127_("get")
                    .executes(c -> attributeGet(c.getSource(), EntityArgument.m_91461_(c, "target"), ResourceLocationArgument.m_107011_(c, "attribute")))))));

    // gamemode survival|creative: creative is the player's instabuild ability, which the game checks.
    d.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2))
        .then(Commands.m_82127_("survival").executes(c -> gamemode(c.getSource(), false)))
        .then(Commands.m_82127_("creative").executes(c -> gamemode(c.getSource(), true))));

    d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
        .executes(c -> kill(c.getSource(), List.of(c.getSource().m_81374_())))
        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
            .executes(c -> kill(c.getSource(), EntityArgument.m_91461_(c, "targets")))));
  }

  private static int gamemode(CommandSourceStack source, boolean creative) throws CommandSyntaxException {
    ServerPlayer player = source.m_81375_();
    // Only the instabuild flag changes; vanilla switches the player's game mode, which also resets
    // mayfly, invulnerability and the other abilities and sends them to the client, and it also
    // offers adventure, spectator and a targets argument.
    player.m_150110_().f_35937_ = creative;
    source.m_288197_(() -> Component.m_237113_("Set own game mode to " + (creative ? "Creative" : "Survival") + " Mode"), true);
    return 1;
  }

  private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 to) {
    for (Entity e : targets) e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
    String where = String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", to.f_82479_, to.f_82480_, to.f_82481_);
    String who = targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " entities";
    source.m_288197_(() -> Component.m_237113_("Teleported " + who + " to " + where), true);
    return targets.size();
  }

  /**
   * The rest of the line is parsed again and run through the dispatcher once for each target, and
   * an exception from any run ends the loop; vanilla reaches the run command through a redirect on
   * the forked source and has many subcommands besides as.
   */
  private static int executeAs(CommandDispatcher<CommandSourceStack> d, CommandSourceStack source, Collection<? extends Entity> targets,
      String command) throws CommandSyntaxException {
    int n = 0;
    for (Entity e : targets) {
      if (d.execute(command, source.m_81329_(e)) > 0) n++;
    }
    return n;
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
      // The whole count goes into a single stack; vanilla rejects a count above 100 times the
      // item's maximum stack size and hands the items out in stacks no larger than that maximum.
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
      // Forge's onFinalizeSpawn: the event may cancel finalizeSpawn, or cancel the spawn itself.
      net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn ev =
          new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
      if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(ev)) {
        mob.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
      }
      if (ev.isSpawnCancelled()) throw SUMMON_FAILED.create();
    }
    if (!level.m_7967_(e)) throw SUMMON_FAILED.create();
    success(source, "Summoned new " + name(e) + " (id " + e.m_19879_() + ")");
    return 1;
  }

  // A block id with optional state properties, as the block state argument reads it: minecraft:red_bed[part=head,facing=north].
  private static final class BlockSpec implements ArgumentType<String> {
    @Override
    public String parse(StringReader reader) {
      int start = reader.getCursor();
      boolean inBrackets = false;
      while (reader.canRead() && (inBrackets || reader.peek() != ' ')) {
        char ch = reader.read();
        if (ch == '[') inBrackets = true;
        else if (ch == ']') inBrackets = false;
      }
      return reader.getString().substring(start, reader.getCursor());
    }
  }

  private static <T extends Comparable<T>> BlockState withProperty(BlockState state, Property<T> property, String value) {
    return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(null);
  }

  private static int setblock(CommandSourceStack source, BlockPos pos, String spec) throws CommandSyntaxException {
    int bracket = spec.indexOf('[');
    String idText = bracket < 0 ? spec : spec.substring(0, bracket);
    ResourceLocation id = ResourceLocation.m_135820_(idText);
    Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
    if (block == null) throw UNKNOWN_BLOCK.create(idText);
    BlockState state = block.m_49966_();
    if (bracket >= 0) {
      String body = spec.substring(bracket + 1, spec.endsWith("]") ? spec.length() - 1 : spec.length());
      for (String pair : body.split(",")) {
        if (pair.isBlank()) continue;
        String[] kv = pair.split("=", 2);
        Property<?> property = block.m_49965_().m_61081_(kv[0].trim());
        BlockState next = property == null || kv.length < 2 ? null : withProperty(state, property, kv[1].trim());
        if (next == null) throw BAD_PROPERTY.create(pair.trim());
        state = next;
      }
    }
    // Flag 2 sends the change to clients, but no blockUpdated call follows to notify the
    // neighbours, as vanilla setblock does after placing.
    if (!source.m_81372_().m_7731_(pos, state, 2)) throw SETBLOCK_FAILED.create();
    success(source, "Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
    return 1;
  }

  // Adds {id, lvl} to the main-hand item's "Enchantments" list, as ItemStack.enchant does.
  private static int enchant(CommandSourceStack source, Collection<? extends Entity> targets, ResourceLocation id, int level)
      throws CommandSyntaxException {
    Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(id);
    if (ench == null) throw UNKNOWN_ENCHANTMENT.create(id);
    if (level > ench.m_6586_()) {
      throw new SimpleCommandExceptionType(new LiteralMessage(level + " is higher than the maximum level of " + ench.m_6586_()
          + " supported by that enchantment")).create();
    }
    int n = 0;
    String last = "";
    for (Entity e : targets) {
      if (!(e instanceof LivingEntity living)) {
        if (targets.size() == 1) throw new SimpleCommandExceptionType(new LiteralMessage(name(e) + " is not a valid entity for this command")).create();
        continue;
      }
      ItemStack stack = living.m_21205_();
      if (stack.m_41619_()) {
        if (targets.size() == 1) throw new SimpleCommandExceptionType(new LiteralMessage(name(e) + " is not holding any item")).create();
        continue;
      }
      // Only canEnchant is checked, so an enchantment the item already has, or one incompatible
      // with its present enchantments, is appended as another entry; vanilla's compatibility check
      // rejects such an item as unable to support that enchantment.
      if (!ench.m_6081_(stack)) {
        if (targets.size() == 1) {
          throw new SimpleCommandExceptionType(new LiteralMessage(Host.describe(stack).replaceFirst("^\\d+ ", "") + " cannot support that enchantment")).create();
        }
        continue;
      }
      CompoundTag entry = new CompoundTag();
      entry.m_128359_("id", id.toString());
      entry.m_128376_("lvl", (short) level);
      ListTag list = stack.m_41784_().m_128437_("Enchantments", 10);
      list.add(entry);
      stack.m_41784_().m_128365_("Enchantments", list);
      last = name(e);
      n++;
    }
    if (n == 0) throw new SimpleCommandExceptionType(new LiteralMessage(
        "Nothing changed. Targets either have no item in their hands or the enchantment could not be applied")).create();
    String text = ench.m_44700_(level).getString();
    success(source, n == 1 ? "Applied enchantment " + text + " to " + last + "'s item" : "Applied enchantment " + text + " to " + n + " entities");
    return n;
  }

  // The attribute whose description id is attribute.name.<path> (e.g. generic.max_health), among those the stand-in knows.
  private static net.minecraft.world.entity.ai.attributes.Attribute attributeById(ResourceLocation id) {
    for (java.lang.reflect.Field f : net.minecraft.world.entity.ai.attributes.Attributes.class.getFields()) {
      try {
        if (f.get(null) instanceof net.minecraft.world.entity.ai.attributes.Attribute a && a.m_22087_().equals("attribute.name." + id.m_135815_())) return a;
      } catch (IllegalAccessException e) {
        // not readable: skip
      }
    }
    return null;
  }

  private static int attributeGet(CommandSourceStack source, Collection<? extends Entity> targets, ResourceLocation id) throws CommandSyntaxException {
    net.minecraft.world.entity.ai.attributes.Attribute attribute = attributeById(id);
    if (attribute == null) throw UNKNOWN_ATTRIBUTE.create(id);
    if (targets.size() != 1) throw NOT_ONE_ENTITY.create();
    Entity e = targets.iterator().next();
    if (!(e instanceof LivingEntity living)) throw NOT_LIVING.create(name(e));
    double value = living.m_21133_(attribute);
    success(source, "Value of attribute " + id.m_135815_() + " for " + name(e) + " is " + value);
    return (int) value;
  }

  private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
    for (Entity e : targets) {
      if (e instanceof LivingEntity living) {
        // Entity.kill(): a generic_kill hurt, which the entity may refuse; a death then unloads it after its death animation.
        net.minecraft.core.Registry<net.minecraft.world.damagesource.DamageType> types =
            living.m_9236_().m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_268580_);
        living.m_6469_(new net.minecraft.world.damagesource.DamageSource(types.m_246971_(net.minecraft.world.damagesource.DamageTypes.f_286979_)), Float.MAX_VALUE);
      } else {
        e.m_142687_(Entity.RemovalReason.KILLED);
      }
    }
    success(source, targets.size() == 1 ? "Killed " + name(targets.iterator().next()) : "Killed " + targets.size() + " entities");
    return targets.size();
  }
}
