package iaik.server.modules.xmlverify;

import iaik.ixsil.util.DOMUtils;
import iaik.servertools.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the verification module.
 */
class Utility {

  /** Appends each list entry on its own line. */
  static void appendList(StringBuffer buffer, List list) {
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      buffer.append(Constants.LINE_SEPARATOR);
      buffer.append(iterator.next());
    }
  }

  /** A node list holding <code>node</code>. */
  static NodeList makeNodeList(Node node) {
    return DOMUtils.toNodeList(Collections.singletonList(node));
  }

  /** Reads <code>in</code> to its end and closes it. */
  static byte[] readAll(InputStream in) throws IOException {
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }
}
