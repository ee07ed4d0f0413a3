// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: only what the mod uses.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
  private final Format format;
  private final int width;
  private final int height;
  private int[] pixels;

  /**
   * Pixels live in a Java int array here, not native memory as in Minecraft, so useCalloc is
   * ignored and close only drops the array.
   */
  public NativeImage(Format format, int width, int height, boolean useCalloc) {
    this.format = format;
    this.width = width;
    this.height = height;
    this.pixels = new int[Math.max(0, width * height)];
  }

  // Pixels are kept as ABGR ints (red in the low byte), as the host does.
  public static NativeImage m_85058_(InputStream in) throws IOException {
    BufferedImage img = ImageIO.read(in);
    if (img == null) throw new IOException("Could not load image");
    NativeImage out = new NativeImage(Format.RGBA, img.getWidth(), img.getHeight(), false);
    for (int y = 0; y < out.height; y++) {
      for (int x = 0; x < out.width; x++) {
        int argb = img.getRGB(x, y);
        int a = argb >>> 24, r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
        out.pixels[y * out.width + x] = a << 24 | b << 16 | g << 8 | r;
      }
    }
    return out;
  }

  public int m_84982_() {
    return width;
  }

  public int m_85084_() {
    return height;
  }

  public int m_84985_(int x, int y) {
    check(x, y);
    return pixels[y * width + x];
  }

  public void m_84988_(int x, int y, int abgr) {
    check(x, y);
    pixels[y * width + x] = abgr;
  }

  public void m_85045_(int level, boolean opaque) {
  }

  private void check(int x, int y) {
    if (pixels == null) throw new IllegalStateException("Image is not allocated.");
    if (x < 0 || y < 0 || x >= width || y >= height) {
      throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }
  }

  @Override
  public void close() {
    pixels = null;
  }

  public enum Format {
    RGBA
  }
}
