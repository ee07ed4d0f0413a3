// Stand-in for Minecraft's com.mojang.math.Axis: only what the mod uses.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
  Axis f_252529_ = a -> new Quaternionf().rotationX(a);
  Axis f_252436_ = a -> new Quaternionf().rotationY(a);

  Quaternionf m_252961_(float radians);

  default Quaternionf m_252977_(float degrees) {
    return m_252961_((float) Math.toRadians(degrees));
  }
}
