/*
 * Closeable contract taking an okio Buffer and a long count, plus a Timeout getter.
 */
package f8;

import java.io.Closeable;
import java.io.IOException;

public interface c0_2 extends Closeable {
   long w(okio.Buffer data, long count);

   okio.Timeout b();

   @Override
   void close() throws IOException;
}
