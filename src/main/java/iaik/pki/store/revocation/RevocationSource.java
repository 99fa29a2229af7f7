package iaik.pki.store.revocation;

/**
 * Revocation information of some type.
 */
public interface RevocationSource {

  /**
   * Returns the type, e.g. "crl".
   */
  public String getType();
}
