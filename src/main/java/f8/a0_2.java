/*
 * Closeable, Flushable contract taking an okio Buffer with a long count, plus an okio Timeout
 * getter.
 */
package f8;

import java.io.Closeable;
import java.io.Flushable;

public interface a0_2 extends Closeable, Flushable {
   void P(okio.Buffer data, long count);

   @Override
   void flush();

   okio.Timeout b();

   @Override
   void close();
}
