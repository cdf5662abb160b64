package f8;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static factories that each pass their arguments unchanged to Okio.
 */
public abstract class p_2 {

   /**
    * Both socket variants declare IOException, unlike the stream variants.
    */
   public static final okio.Sink f(Socket socket) throws IOException {
      return okio.Okio.sink(socket);
   }

   public static final okio.Source j(Socket socket) throws IOException {
      return okio.Okio.source(socket);
   }

   public static final okio.Sink e(OutputStream outputStream) {
      return okio.Okio.sink(outputStream);
   }

   public static final okio.Sink d(File file, boolean append) throws FileNotFoundException {
      return okio.Okio.sink(file, append);
   }

   // Variant taking a mask of the arguments left at their defaults.
   public static okio.Sink g(File file, boolean append, int defaultsMask, Object marker) throws FileNotFoundException {
      return (defaultsMask & 1) != 0 ? okio.Okio.sink(file) : okio.Okio.sink(file, append);
   }

   public static final okio.Source i(InputStream inputStream) {
      return okio.Okio.source(inputStream);
   }

   public static final okio.Source h(File file) throws FileNotFoundException {
      return okio.Okio.source(file);
   }

   /**
    * b turns a Source into a BufferedSource, and a turns a Sink into a BufferedSink.
    */
   public static final okio.BufferedSource b(okio.Source input) {
      return okio.Okio.buffer(input);
   }

   public static final okio.BufferedSink a(okio.Sink output) {
      return okio.Okio.buffer(output);
   }

   public static final boolean c(AssertionError error) {
      // Android's getsockname failure, which Okio checks for (the check left its public API)
      return error.getCause() == null && error.getMessage() != null && error.getMessage().contains("getsockname failed");
   }

}
