package iaik.pki.revocation;

/**
 * The settings of a revocation check.
 */
public interface RevocationProfile {

  /**
   * Returns the maximum age in milliseconds that revocation information from the given URL may have.
   */
  public long getMaxRevocationAge(String url);
}
