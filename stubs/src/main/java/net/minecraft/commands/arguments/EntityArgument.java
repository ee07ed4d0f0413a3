// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: parses a selector,
// player name or UUID into an EntitySelector.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<EntitySelector> {
  public static final SimpleCommandExceptionType f_91436_ =
      new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
  public static final SimpleCommandExceptionType f_91437_ =
      new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
  public static final SimpleCommandExceptionType f_91438_ =
      new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
  public static final DynamicCommandExceptionType f_91439_ =
      new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown selector type '" + o + "'"));
  public static final DynamicCommandExceptionType f_91440_ =
      new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown option '" + o + "'"));

  private EntityArgument() {
  }

  public static EntityArgument m_91460_() {
    return new EntityArgument();
  }

  public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name)
      throws CommandSyntaxException {
    Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
    if (found.isEmpty()) throw f_91436_.create();
    return found;
  }

  @Override
  public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
    int start = reader.getCursor();
    if (reader.canRead() && reader.peek() == '@') {
      reader.skip();
      if (!reader.canRead()) throw f_91438_.createWithContext(reader);
      char c = reader.read();
      EntitySelector.Kind kind;
      int limit = Integer.MAX_VALUE;
      switch (c) {
        case 's' -> { kind = EntitySelector.Kind.SELF; limit = 1; }
        case 'e' -> kind = EntitySelector.Kind.ALL_ENTITIES;
        case 'a' -> kind = EntitySelector.Kind.ALL_PLAYERS;
        case 'p' -> { kind = EntitySelector.Kind.NEAREST_PLAYER; limit = 1; }
        case 'r' -> { kind = EntitySelector.Kind.RANDOM_PLAYER; limit = 1; }
        default -> {
          reader.setCursor(start);
          throw f_91439_.createWithContext(reader, "@" + c);
        }
      }
      Predicate<Entity> filter = e -> true;
      if (reader.canRead() && reader.peek() == '[') {
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
          int optStart = reader.getCursor();
          String option = reader.readUnquotedString();
          reader.skipWhitespace();
          reader.expect('=');
          reader.skipWhitespace();
          boolean negate = reader.canRead() && reader.peek() == '!';
          if (negate) reader.skip();
          // Only tag, type and limit are understood here; Minecraft's selector parser also accepts
          // options such as distance, name, scores, sort and gamemode, which throw Unknown option
          // in this code.
          switch (option) {
            case "tag" -> {
              String tag = reader.readUnquotedString();
              Predicate<Entity> p = tag.isEmpty() ? e -> e.m_19880_().isEmpty() : e -> e.m_19880_().contains(tag);
              filter = filter.and(negate ? p.negate() : p);
            }
            case "type" -> {
              int typeStart = reader.getCursor();
              while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
              // Only a plain entity id is handled; Minecraft also accepts an entity type tag
              // written with a leading #, which this code has no branch for.
              ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(typeStart, reader.getCursor()));
              if (id == null) {
                reader.setCursor(typeStart);
                throw f_91440_.createWithContext(reader, option);
              }
              Predicate<Entity> p = e -> id.equals(EntityType.m_20613_(e.m_6095_()));
              filter = filter.and(negate ? p.negate() : p);
            }
            // Any integer is taken here; Minecraft rejects a limit below 1 with an error.
            case "limit" -> limit = reader.readInt();
            default -> {
              reader.setCursor(optStart);
              throw f_91440_.createWithContext(reader, option);
            }
          }
          reader.skipWhitespace();
          if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
          }
        }
        reader.expect(']');
      }
      return new EntitySelector(kind, null, null, filter, limit);
    }
    while (reader.canRead() && reader.peek() != ' ') reader.skip();
    String text = reader.getString().substring(start, reader.getCursor());
    if (text.isEmpty()) throw f_91437_.createWithContext(reader);
    try {
      UUID id = UUID.fromString(text);
      return new EntitySelector(EntitySelector.Kind.UUID, null, id, e -> true, 1);
    } catch (IllegalArgumentException e) {
      if (text.length() > 16) {
        reader.setCursor(start);
        throw f_91437_.createWithContext(reader);
      }
      return new EntitySelector(EntitySelector.Kind.NAME, text, null, x -> true, 1);
    }
  }
}
