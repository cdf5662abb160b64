/*
 * Extends c0_2 with ReadableByteChannel. It declares methods returning bytes, shorts, ints, longs,
 * strings, byte arrays and okio ByteStrings, and methods that take okio Options or ByteString
 * arguments. It also exposes an okio Buffer and an InputStream, and several of its methods declare
 * EOFException.
 */
package f8;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface f_2 extends c0_2, ReadableByteChannel {
   boolean C();

   String I(long limit) throws EOFException;

   okio.ByteString Y();

   boolean Z(long count);

   okio.Buffer a();

   void c(long count);

   String d0() throws EOFException;

   int f0();

   String h(long count);

   byte[] h0(long count);

   long i(okio.ByteString bytes);

   okio.Buffer k();

   okio.ByteString l(long count);

   long l0(okio.ByteString bytes);

   long n0() throws EOFException;

   f_2 p0();

   void q0(long count) throws EOFException;

   byte readByte();

   int readInt();

   short readShort() throws EOFException;

   int v0(okio.Options choices);

   long x0() throws EOFException;

   InputStream y0();

   byte[] z();
}
