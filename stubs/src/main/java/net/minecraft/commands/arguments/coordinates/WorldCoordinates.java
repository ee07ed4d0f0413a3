// Stand-in for Minecraft's WorldCoordinates: three world axes, each absolute or relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class WorldCoordinates implements Coordinates {
  private final WorldCoordinate x;
  private final WorldCoordinate y;
  private final WorldCoordinate z;

  public WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public Vec3 m_6955_(CommandSourceStack source) {
    Vec3 base = source.m_81371_();
    return new Vec3(x.m_120867_(base.f_82479_), y.m_120867_(base.f_82480_), z.m_120867_(base.f_82481_));
  }

  public static WorldCoordinates m_120887_(StringReader reader) throws CommandSyntaxException {
    int start = reader.getCursor();
    WorldCoordinate cx = WorldCoordinate.m_120869_(reader);
    if (!reader.canRead() || reader.peek() != ' ') {
      reader.setCursor(start);
      throw Vec3Argument.f_120835_.createWithContext(reader);
    }
    reader.skip();
    WorldCoordinate cy = WorldCoordinate.m_120869_(reader);
    if (!reader.canRead() || reader.peek() != ' ') {
      reader.setCursor(start);
      throw Vec3Argument.f_120835_.createWithContext(reader);
    }
    reader.skip();
    WorldCoordinate cz = WorldCoordinate.m_120869_(reader);
    return new WorldCoordinates(cx, cy, cz);
  }

  public static WorldCoordinates m_120889_(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
    int start = reader.getCursor();
    WorldCoordinate cx = WorldCoordinate.m_120871_(reader, centerCorrect);
    if (!reader.canRead() || reader.peek() != ' ') {
      reader.setCursor(start);
      throw Vec3Argument.f_120835_.createWithContext(reader);
    }
    reader.skip();
    WorldCoordinate cy = WorldCoordinate.m_120871_(reader, false);
    if (!reader.canRead() || reader.peek() != ' ') {
      reader.setCursor(start);
      throw Vec3Argument.f_120835_.createWithContext(reader);
    }
    reader.skip();
    WorldCoordinate cz = WorldCoordinate.m_120871_(reader, centerCorrect);
    return new WorldCoordinates(cx, cy, cz);
  }
}
