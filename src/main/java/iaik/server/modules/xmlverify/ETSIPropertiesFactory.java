/*
 * Turns a signed-properties data object into a list of property objects. It takes the first DOM
 * element of an XMLDataObjectImplementation's node list and walks its ETSI-namespace descendants
 * in document order. For each recognised element it builds one property object and skips every
 * other element. A missing root element fails with detail ":1", and any failure while building a
 * property fails with ":2".
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.XMLDataObjectImplementation;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes property objects from ETSI 1.1.1 SignedProperties.
 */
class ETSIPropertiesFactory {

  /**
   * Parses the SigningTime, SigningCertificate, SignaturePolicyIdentifier and DataObjectFormat
   * properties below the first element of <code>signedProperties</code> (DOM nodes).
   */
  protected static List parseSignedProperties(DataObject signedProperties) throws PropertiesException {
    List properties = new Vector();
    Element root = null;
    // Any other DataObject kind, such as a binary one, leaves root null and so fails the check
    // below.
    if (signedProperties instanceof XMLDataObjectImplementation) {
      NodeList nodes = ((XMLDataObjectImplementation)signedProperties).getNodeList();
      // The loop stops at the first Element, so leading text or comment nodes are passed over.
      for (int i = 0; root == null && i < nodes.getLength(); i++) {
        if (nodes.item(i) instanceof Element) {
          root = (Element)nodes.item(i);
        }
      }
    }
    if (root == null) {
      throw new PropertiesException("Signed properties are no XML element.", null,
        ETSIPropertiesFactory.class.getName() + ":1");
    }
    // getElementsByTagNameNS matches descendants only, never root itself. Repeated elements each
    // yield an entry, so two SigningTime elements give two SigningTime objects.
    NodeList elements = root.getElementsByTagNameNS(ETSIProperty.ETSI_NAMESPACE, "*");
    try {
      for (int i = 0; i < elements.getLength(); i++) {
        Element element = (Element)elements.item(i);
        if (ETSIProperty.isEtsiElementOfName(element, "SigningTime")) {
          properties.add(new SigningTimeImplementation(element));
        } else if (ETSIProperty.isEtsiElementOfName(element, "SigningCertificate")) {
          properties.add(new SigningCertificateImplementation(element));
        } else if (ETSIProperty.isEtsiElementOfName(element, "SignaturePolicyIdentifier")) {
          properties.add(new SignaturePolicyIdentifierImplementation(element));
        } else if (DataObjectFormatImplementation.isElement(element)) {
          properties.add(new DataObjectFormatImplementation(element));
        }
      }
    } catch (Exception ex) {
      throw new PropertiesException("Error parsing signed properties.", ex,
        ETSIPropertiesFactory.class.getName() + ":2");
    }
    return properties;
  }
}
