package f8;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static factories that each pass their arguments unchanged to q_2 or r_2.
 */
public abstract class p_2 {

   /**
    * Both socket variants declare IOException, unlike the stream variants.
    */
   public static final a0_2 f(Socket socket) throws IOException {
      return q_2.e(socket);
   }

   public static final c0_2 j(Socket socket) throws IOException {
      return q_2.i(socket);
   }

   public static final a0_2 e(OutputStream outputStream) {
      return q_2.d(outputStream);
   }

   public static final a0_2 d(File file, boolean append) throws FileNotFoundException {
      return q_2.c(file, append);
   }

   // Variant taking a mask of the arguments left at their defaults.
   public static a0_2 g(File file, boolean append, int defaultsMask, Object marker) throws FileNotFoundException {
      return q_2.f(file, append, defaultsMask, marker);
   }

   public static final c0_2 i(InputStream inputStream) {
      return q_2.h(inputStream);
   }

   public static final c0_2 h(File file) throws FileNotFoundException {
      return q_2.g(file);
   }

   /**
    * b turns a c0_2 into an f_2, and a turns an a0_2 into an e_2.
    */
   public static final f_2 b(c0_2 input) {
      return r_2.b(input);
   }

   public static final e_2 a(a0_2 output) {
      return r_2.a(output);
   }

   public static final boolean c(AssertionError error) {
      return q_2.b(error);
   }

}
