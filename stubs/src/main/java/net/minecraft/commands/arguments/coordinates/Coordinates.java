// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
  Vec3 m_6955_(CommandSourceStack source);

  default BlockPos m_119568_(CommandSourceStack source) {
    Vec3 v = m_6955_(source);
    return new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_));
  }
}
