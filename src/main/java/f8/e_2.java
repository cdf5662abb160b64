/*
 * Extends a0_2 with WritableByteChannel; most methods return an e_2, so calls can be chained while
 * writing ints, longs, strings, byte arrays and okio ByteStrings.
 */
package f8;

import java.nio.channels.WritableByteChannel;

public interface e_2 extends a0_2, WritableByteChannel {
   e_2 B(int value);

   e_2 D(int value);

   long E(c0_2 input);

   e_2 G();

   e_2 Q(String text);

   e_2 T(okio.ByteString bytes);

   e_2 U(byte[] bytes, int offset, int count);

   e_2 W(String text, int start, int end);

   e_2 X(long value);

   okio.Buffer a();

   @Override
   void flush();

   e_2 j0(byte[] bytes);

   e_2 p();

   e_2 q(int value);

   e_2 t(int value);

   e_2 u(long value);
}
