/*
 * Declares a readable byte source that extends c0_2 and ReadableByteChannel. It reads fixed-width
 * integers, byte arrays, strings and h_2 values, and exposes itself as an InputStream through t0.
 * Several reads declare EOFException for when the data ends before the read completes.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface g_2 extends c0_2, ReadableByteChannel {
    byte[] V();

    boolean H();

    byte[] j0(long byteCount);

    short readShort() throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    byte readByte();

    void skip(long byteCount) throws EOFException;

    e_2 d0();

    e_2 n();

    void f0(e_2 sink, long byteCount) throws EOFException;

    long I() throws EOFException;

    long t(a0_2 sink);

    String Y(Charset charset);

    h_2 q() throws EOFException;

    long v() throws EOFException;

    String A(long byteCount) throws EOFException;

    h_2 i(long byteCount) throws EOFException;

    boolean e(long offset, h_2 bytes);

    String E() throws EOFException;

    void n0(long requiredSize);

    int u0(s_2 options);

    boolean request(long byteCount);

    InputStream t0();

    /**
     * Returns another g_2, so every read method declared here also applies to the peeked source.
     */
    g_2 peek();
}
