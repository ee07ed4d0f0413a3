// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where,
// with which permission level. Immutable; the with* methods return changed copies.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
  public static final SimpleCommandExceptionType f_81286_ =
      new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
  public static final SimpleCommandExceptionType f_81287_ =
      new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

  private final CommandSource source;
  private final Vec3 worldPosition;
  private final Vec2 rotation;
  private final ServerLevel level;
  private final int permissionLevel;
  private final String textName;
  private final Component displayName;
  private final MinecraftServer server;
  private final boolean silent;
  private final Entity entity;

  public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel,
      String textName, Component displayName, MinecraftServer server, Entity entity) {
    this(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, false);
  }

  protected CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel,
      String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
    this.source = source;
    this.worldPosition = pos;
    this.rotation = rotation;
    this.level = level;
    this.permissionLevel = permissionLevel;
    this.textName = textName;
    this.displayName = displayName;
    this.server = server;
    this.entity = entity;
    this.silent = silent;
  }

  public CommandSourceStack m_81329_(Entity entity) {
    return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName,
        server, entity, silent);
  }

  public CommandSourceStack m_81324_() {
    return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName,
        server, entity, true);
  }

  public CommandSourceStack m_81325_(int level) {
    if (level <= permissionLevel) return this;
    return new CommandSourceStack(source, worldPosition, rotation, this.level, level, textName, displayName, server,
        entity, silent);
  }

  public boolean m_6761_(int level) {
    return permissionLevel >= level;
  }

  public Vec3 m_81371_() {
    return worldPosition;
  }

  public ServerLevel m_81372_() {
    return level;
  }

  public Entity m_81373_() {
    return entity;
  }

  public Entity m_81374_() throws CommandSyntaxException {
    if (entity == null) throw f_81287_.create();
    return entity;
  }

  public ServerPlayer m_81375_() throws CommandSyntaxException {
    if (entity instanceof ServerPlayer player) return player;
    throw f_81286_.create();
  }

  public ServerPlayer m_230896_() {
    return entity instanceof ServerPlayer player ? player : null;
  }

  public MinecraftServer m_81377_() {
    return server;
  }

  public void m_288197_(Supplier<Component> message, boolean informAdmins) {
    // informAdmins is ignored here; Minecraft also broadcasts the message to online operators when
    // it is true and the source allows it.
    if (!silent && source.m_6999_()) source.m_213846_(message.get());
  }

  public void m_81352_(Component message) {
    // Sent unstyled here; Minecraft colours failure messages red.
    if (!silent && source.m_7028_()) source.m_213846_(message);
  }
}
