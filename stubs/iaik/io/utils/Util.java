// Stands in for the maker's crypto-toolkit class iaik.io.utils.Util (toolkit not available).
package iaik.io.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class Util {

  /**
   * Reads <code>in</code> to its end, writing what it reads to <code>out</code> if not null.
   * @param buffer the buffer to use, null for a new one
   */
  public static void forward(InputStream in, OutputStream out, byte[] buffer) throws IOException {
    byte[] b = buffer != null ? buffer : new byte[4096];
    int n;
    while ((n = in.read(b)) != -1) {
      if (out != null) {
        out.write(b, 0, n);
      }
    }
  }
}
