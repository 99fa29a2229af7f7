package iaik.pki.revocation;

/**
 * An alternative distribution point of type "crl".
 */
public interface CRLDistributionPoint extends DistributionPoint {

  /**
   * Returns the URL of the CRL.
   */
  public String getUri();

  /**
   * Returns the RFC 2253 name of the CRL issuer, or null.
   */
  public String getIssuerName();

  /**
   * Returns the reason flags the CRL covers (2..256 for the RFC 3280 reason bits), 0 for all reasons.
   */
  public int getReasonCodes();
}
