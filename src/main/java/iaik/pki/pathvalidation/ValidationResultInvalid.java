package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

/**
 * The result of a chain validation that failed.
 */
public interface ValidationResultInvalid extends ValidationResult {

  /**
   * Why it failed: "CHAINING", "EXTENSIONS", "REVOCATION", "CERTIFICATE EXPIRED" or "CERTIFICATE NOT YET VALID".
   */
  public String getFailedReason();

  /** The revocation status of the failing certificate if the reason is "REVOCATION", else <code>null</code>. */
  public RevocationStatus getCertificateStatus();

  /** The index in the chain of the certificate that failed. */
  public int getIndex();
}
