/*
 * Exception type for failed verification; its constructor passes reason, wrapped cause and details
 * unchanged to IAIKException.
 */
package iaik.server.modules.xmlverify;

/**
 * Verifying an XML signature failed.
 */
public class XMLSignatureVerificationException extends iaik.IAIKException {

  public XMLSignatureVerificationException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
