// Stands in for the maker's IXSIL class iaik.ixsil.util.DOMUtils.
package iaik.ixsil.util;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers. */
public class DOMUtils {

  /** The text content of an element. */
  public static String getCharacterData(Element element) {
    return element.getTextContent();
  }

  /** The child elements with the given local name. */
  public static List getChildren(Element parent, String localName) {
    List children = new Vector();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
        children.add(n);
      }
    }
    return children;
  }

  /** The first child element with the given local name (any, if null), or null. */
  public static Element getChild(Element parent, String localName) {
    List children = getChildren(parent, localName);
    return children.isEmpty() ? null : (Element) children.get(0);
  }

  /** The element whose ID, or else whose Id, ID or id attribute, has the given value. */
  public static Element getElementById(Node node, String id) {
    if (node instanceof Document) {
      Element e = ((Document) node).getElementById(id);
      return e != null ? e : getElementById(((Document) node).getDocumentElement(), id);
    }
    Element e = (Element) node;
    if (id.equals(e.getAttribute("Id")) || id.equals(e.getAttribute("ID")) || id.equals(e.getAttribute("id"))) {
      return e;
    }
    List children = getChildren(e, null);
    for (int i = 0; i < children.size(); i++) {
      Element found = getElementById((Node) children.get(i), id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public static NodeList toNodeList(final List nodes) {
    return new NodeList() {
      public Node item(int i) {
        return i < nodes.size() ? (Node) nodes.get(i) : null;
      }

      public int getLength() {
        return nodes.size();
      }
    };
  }

  /** Parses XML octets namespace aware. */
  public static Document parse(byte[] xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
  }
}
