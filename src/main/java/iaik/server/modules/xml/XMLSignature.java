package iaik.server.modules.xml;

import org.w3c.dom.Element;

/**
 * An XML signature to be verified.
 */
public interface XMLSignature {

  /** The <code>dsig:Signature</code> element. */
  public Element getElement();
}
