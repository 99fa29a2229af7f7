/*
 * Checked exception for a failed step on one reference: dereferencing, transforming or hashing.
 */
package iaik.server.modules.xmlverify;

/**
 * Processing a reference failed.
 */
public class ReferenceException extends XMLSignatureVerificationException {

  public ReferenceException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
