// Stand-in for the maker's iaik.logging library (not available): hands out
// logs over java.util.logging.
package iaik.logging;

import java.util.logging.Logger;

/**
 * Creates the log of a named component.
 */
public class LogFactory
{

  public static Log getLog(String name)
  {
    return new Log(Logger.getLogger(name));
  }
}
