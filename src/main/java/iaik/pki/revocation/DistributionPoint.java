package iaik.pki.revocation;

/**
 * A place where revocation information for a certificate can be found.
 */
public interface DistributionPoint {

  /**
   * Returns the type of revocation information found there, e.g. "crl".
   */
  public String getType();
}
