/*
 * Checked exception for a signature from which no signer certificate could be obtained.
 */
package iaik.server.modules.xmlverify;

/**
 * The signature holds no signer certificate.
 */
public class SignerCertificateUnavailableException extends XMLSignatureVerificationException {

  public SignerCertificateUnavailableException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
