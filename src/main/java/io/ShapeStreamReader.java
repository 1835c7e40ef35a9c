/*
 * Static helpers build shapefile numbers byte by byte from a stream, in either byte order.
 */
package io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the shapefile's numbers: record numbers and lengths are big-endian ints, shape data is
 * little-endian ints and doubles.
 */
public abstract class ShapeStreamReader {

  /**
   * A missing byte throws EOFException at once. Big-endian shifts earlier bytes up, and
   * little-endian puts byte i at bit 8·i. E.g. the bytes 01 00 00 00 read as 16777216 big-endian
   * and as 1 little-endian.
   */
  private static long readBytes(InputStream in, int count, boolean bigEndian) throws IOException {
    long value = 0;
    for (int i = 0; i < count; i++) {
      int b = in.read();
      if (b < 0) {
        throw new EOFException();
      }
      value = bigEndian ? (value << 8) | b : value | ((long) b << (8 * i));
    }
    return value;
  }

  public static int readNumber(InputStream in) throws IOException {
    return (int) readBytes(in, 4, true);
  }

  public static int readLength(InputStream in) throws IOException {
    return (int) readBytes(in, 4, true);
  }

  public static int readInt(InputStream in) throws IOException {
    return (int) readBytes(in, 4, false);
  }

  public static double readDouble(InputStream in) throws IOException {
    // The eight little-endian bytes are reinterpreted as raw IEEE 754 bits, not converted
    // numerically.
    return Double.longBitsToDouble(readBytes(in, 8, false));
  }
}
