/*
 * Reads an ETSI ObjectIdentifier element into two strings, the trimmed text of the first
 * Identifier and first Description descendants in any namespace. Either string is null when its
 * element is absent, and toString then prints "null".
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.ObjectIdentifier;

import org.w3c.dom.Element;

/**
 * An ETSI ObjectIdentifier (Identifier and Description).
 */
class ObjectIdentifierImplementation implements ObjectIdentifier {
  protected String identifier_;
  protected String description_;

  protected ObjectIdentifierImplementation(Element element) {
    identifier_ = ETSIProperty.getChildText(element, "Identifier");
    description_ = ETSIProperty.getChildText(element, "Description");
  }

  public String getIdentifier() {
    return identifier_;
  }

  public String getDescription() {
    return description_;
  }

  public String toString() {
    return identifier_;
  }
}
