// Stand-in for Minecraft's net.minecraft.server.commands.SummonCommand: only named as a mixin target.
package net.minecraft.server.commands;

public class SummonCommand {
}
