/*
 * Parses the ETSI SigningTime element's trimmed text as an xsd:dateTime once, in the constructor,
 * and keeps it as a Date.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.SigningTime;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;

/**
 * The ETSI SigningTime property (an xsd:dateTime).
 */
class SigningTimeImplementation extends ETSIProperty implements SigningTime {
  protected Date signingTime_;

  protected SigningTimeImplementation(Element element) throws DatatypeConfigurationException {
    element_ = element;
    // A value without a time zone is read in the JVM's default zone. Malformed text throws
    // IllegalArgumentException, which ETSIPropertiesFactory wraps.
    signingTime_ = DatatypeFactory.newInstance().newXMLGregorianCalendar(element.getTextContent().trim())
      .toGregorianCalendar().getTime();
  }

  public Date getSigningTime() {
    return signingTime_;
  }

  public String toString() {
    return "signing time: " + signingTime_;
  }
}
