/*
 * Checked exception for a failed manifest step, carrying a reason, a wrapped cause and a detail
 * string.
 */
package iaik.server.modules.xmlverify;

/**
 * Processing a manifest failed.
 */
public class ManifestException extends XMLSignatureVerificationException {

  public ManifestException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
