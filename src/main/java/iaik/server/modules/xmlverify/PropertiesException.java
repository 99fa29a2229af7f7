/*
 * Checked exception for failed parsing of signature properties, with reason, cause and detail
 * string.
 */
package iaik.server.modules.xmlverify;

/**
 * Processing the signature properties failed.
 */
public class PropertiesException extends XMLSignatureVerificationException {

  public PropertiesException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
