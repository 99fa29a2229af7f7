package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.Property;

import org.w3c.dom.Element;

/**
 * A property of the ETSI XAdES 1.1.1 namespace, kept with its DOM element.
 */
abstract class ETSIProperty implements Property {

  protected static final String ETSI_NAMESPACE = "http://uri.etsi.org/01903/v1.1.1#";

  protected Element element_;

  /** Whether <code>element</code> is the ETSI element <code>name</code>. */
  protected static boolean isEtsiElementOfName(Element element, String name) {
    return element != null && ETSI_NAMESPACE.equals(element.getNamespaceURI())
      && name.equals(element.getLocalName());
  }

  /** The DOM element of this property. */
  protected Element getDOMElement() {
    return element_;
  }

  protected void setDOMElement(Element element) {
    element_ = element;
  }

  /** The text of the first element <code>name</code> (any namespace) below <code>element</code>, or <code>null</code>. */
  protected static String getChildText(Element element, String name) {
    Element child = (Element)element.getElementsByTagNameNS("*", name).item(0);
    return (child != null) ? child.getTextContent().trim() : null;
  }
}
