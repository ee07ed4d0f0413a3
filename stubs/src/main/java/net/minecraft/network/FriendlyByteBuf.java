// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable byte buffer with
// separate reader and writer positions (no netty here).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Built empty with no netty ByteBuf underneath, unlike the game's, which wraps one given to its
 * constructor.
 */
public class FriendlyByteBuf {
  private byte[] data;
  private int readerIndex;
  private int writerIndex;

  public FriendlyByteBuf() {
    this.data = new byte[64];
  }

  private void ensure(int extra) {
    if (writerIndex + extra > data.length) {
      data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }
  }

  private void need(int n) {
    if (readerIndex + n > writerIndex) {
      throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
    }
  }

  public FriendlyByteBuf writeByte(int value) {
    ensure(1);
    data[writerIndex++] = (byte) value;
    return this;
  }

  public byte readByte() {
    need(1);
    return data[readerIndex++];
  }

  public FriendlyByteBuf writeBytes(byte[] bytes) {
    ensure(bytes.length);
    System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
    writerIndex += bytes.length;
    return this;
  }

  public FriendlyByteBuf readBytes(byte[] dst) {
    need(dst.length);
    System.arraycopy(data, readerIndex, dst, 0, dst.length);
    readerIndex += dst.length;
    return this;
  }

  public FriendlyByteBuf writeBoolean(boolean value) {
    return writeByte(value ? 1 : 0);
  }

  public boolean readBoolean() {
    return readByte() != 0;
  }

  public FriendlyByteBuf writeInt(int value) {
    for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
    return this;
  }

  public int readInt() {
    int v = 0;
    for (int i = 0; i < 4; i++) v = (v << 8) | (readByte() & 0xFF);
    return v;
  }

  public FriendlyByteBuf writeLong(long value) {
    for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
    return this;
  }

  public long readLong() {
    long v = 0;
    for (int i = 0; i < 8; i++) v = (v << 8) | (readByte() & 0xFFL);
    return v;
  }

  public FriendlyByteBuf writeFloat(float value) {
    return writeInt(Float.floatToIntBits(value));
  }

  public float readFloat() {
    return Float.intBitsToFloat(readInt());
  }

  public FriendlyByteBuf writeDouble(double value) {
    return writeLong(Double.doubleToLongBits(value));
  }

  public double readDouble() {
    return Double.longBitsToDouble(readLong());
  }

  public FriendlyByteBuf m_130130_(int value) {
    while ((value & ~0x7F) != 0) {
      writeByte((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    return writeByte(value);
  }

  public int m_130242_() {
    int value = 0;
    int shift = 0;
    byte b;
    do {
      b = readByte();
      value |= (b & 0x7F) << shift;
      shift += 7;
      if (shift > 35) throw new RuntimeException("VarInt too big");
    } while ((b & 0x80) != 0);
    return value;
  }

  public FriendlyByteBuf m_130070_(String s) {
    return m_130072_(s, 32767);
  }

  public FriendlyByteBuf m_130072_(String s, int maxLength) {
    // Throws IllegalArgumentException where the game throws netty's EncoderException.
    if (s.length() > maxLength) {
      throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
    }
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    m_130130_(bytes.length);
    return writeBytes(bytes);
  }

  public String m_130136_(int maxLength) {
    int len = m_130242_();
    // These checks throw IllegalArgumentException; the game throws netty's DecoderException for
    // the same cases.
    if (len > maxLength * 3) {
      throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
    }
    if (len < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
    byte[] bytes = new byte[len];
    readBytes(bytes);
    String s = new String(bytes, StandardCharsets.UTF_8);
    if (s.length() > maxLength) {
      throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
    }
    return s;
  }

  public FriendlyByteBuf m_130077_(UUID id) {
    writeLong(id.getMostSignificantBits());
    return writeLong(id.getLeastSignificantBits());
  }

  public UUID m_130259_() {
    return new UUID(readLong(), readLong());
  }

  public FriendlyByteBuf m_130064_(BlockPos pos) {
    long packed = ((long) pos.m_123341_() & 0x3FFFFFFL) << 38
        | ((long) pos.m_123343_() & 0x3FFFFFFL) << 12
        | ((long) pos.m_123342_() & 0xFFFL);
    return writeLong(packed);
  }

  public BlockPos m_130135_() {
    long packed = readLong();
    int x = (int) (packed >> 38);
    int y = (int) (packed << 52 >> 52);
    int z = (int) (packed << 26 >> 38);
    return new BlockPos(x, y, z);
  }

  public FriendlyByteBuf m_130085_(ResourceLocation id) {
    return m_130070_(id.toString());
  }

  public ResourceLocation m_130281_() {
    return new ResourceLocation(m_130136_(32767));
  }

  public FriendlyByteBuf m_130068_(Enum<?> value) {
    return m_130130_(value.ordinal());
  }

  public <T extends Enum<T>> T m_130066_(Class<T> type) {
    return type.getEnumConstants()[m_130242_()];
  }
}
