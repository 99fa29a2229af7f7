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
   * @param buffer not used (the JDK's copy has its own)
   */
  public static void forward(InputStream in, OutputStream out, byte[] buffer) throws IOException {
    in.transferTo(out != null ? out : OutputStream.nullOutputStream());
  }
}
