package iaik.pki.revocation;

/**
 * A status "Unknown" with its reason.
 */
public interface RevocationStatusUnknown extends RevocationStatus {

  /**
   * Returns "ServiceUnavailable", "Unspecified", "CertificateOnHold", "ServiceError" or "OutOfScope".
   */
  public String getUnknownReason();
}
