package iaik.server.modules.xmlverify;

import org.w3c.dom.Element;

/**
 * The ETSI SignaturePolicyIdentifier property (kept as its element).
 */
class SignaturePolicyIdentifierImplementation extends ETSIProperty {

  protected SignaturePolicyIdentifierImplementation(Element element) {
    element_ = element;
  }
}
