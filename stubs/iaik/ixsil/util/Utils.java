// Stands in for the maker's IXSIL class iaik.ixsil.util.Utils.
package iaik.ixsil.util;

/** Argument checks. */
public class Utils {

  public static void checkArgForNull(Object arg, String name) {
    if (arg == null) {
      throw new NullPointerException("Argument \"" + name + "\" must not be null.");
    }
  }
}
