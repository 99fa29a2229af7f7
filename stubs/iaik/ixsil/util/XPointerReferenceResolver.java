// Stands in for the maker's IXSIL class iaik.ixsil.util.XPointerReferenceResolver.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.ReferenceException;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Resolves "", "#id", "#xpointer(/)" and "#xpointer(id('id'))" in the signature document. */
public class XPointerReferenceResolver implements InternalReferenceResolverInterface {

  public NodeList resolve(URI uri, Document document, NodeList context) throws ReferenceException {
    String f = uri.getFragment();
    Node node;
    if (f == null || f.length() == 0 || f.equals("xpointer(/)")) {
      node = document;
    } else if (f.startsWith("xpointer(id(") && f.endsWith("))")) {
      node = DOMUtils.getElementById(document, f.substring(13, f.length() - 3));
    } else if (!f.startsWith("xpointer(")) {
      node = DOMUtils.getElementById(document, f);
    } else {
      throw new ReferenceException("Reference.01", new Object[] {uri}, null);
    }
    if (node == null) {
      throw new ReferenceException("Reference.02", new Object[] {uri}, null);
    }
    return DOMUtils.toNodeList(Collections.singletonList(node));
  }
}
