package f8;

import java.io.Closeable;
import java.io.Flushable;

/**
 * flush and close are redeclared without IOException, so callers need no checked handling.
 */
public interface a0_2 extends Closeable, Flushable {
   void P(d_2 data, long count);

   @Override
   void flush();

   d0_2 b();

   @Override
   void close();
}
