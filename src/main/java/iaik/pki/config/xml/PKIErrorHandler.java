package iaik.pki.config.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Makes every validation error fail the parse; warnings are ignored.
 */
class PKIErrorHandler implements ErrorHandler {

  public void warning(SAXParseException e) {
  }

  public void error(SAXParseException e) throws SAXException {
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException {
    throw e;
  }
}
