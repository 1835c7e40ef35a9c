/*
 * Declares a writable byte sink that extends a0_2 and WritableByteChannel. Most of its write
 * methods return f_2, so calls can be chained; flush is redeclared to throw IOException.
 */
package okio;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface f_2 extends a0_2, WritableByteChannel {
    e_2 n();

    f_2 z();

    f_2 e0();

    OutputStream s0();

    f_2 write(byte[] source);

    f_2 write(byte[] source, int offset, int byteCount);

    f_2 writeInt(int i);

    f_2 writeShort(int s);

    f_2 writeByte(int b);

    f_2 m(h_2 byteString);

    /**
     * Declares EOFException, so a caller must handle the source ending before byteCount bytes are
     * taken.
     */
    f_2 l(c0_2 source, long byteCount) throws EOFException;

    f_2 C(String string);

    long D(c0_2 source);

    f_2 h(long value);

    f_2 Z(long value);

    @Override
    void flush() throws IOException;
}
