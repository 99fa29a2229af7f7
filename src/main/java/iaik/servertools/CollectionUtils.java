package iaik.servertools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper methods for collections.
 */
public class CollectionUtils
{

  /**
   * Returns a new map that maps each value of the given map to its key.
   *
   * @param map The map to invert.
   * @return The inverted map.
   */
  public static Map invert(Map map)
  {
    Map inverted = new HashMap();
    Iterator entries = map.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry) entries.next();
      inverted.put(entry.getValue(), entry.getKey());
    }
    return inverted;
  }

} // end class CollectionUtils
