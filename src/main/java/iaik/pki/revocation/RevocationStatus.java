package iaik.pki.revocation;

import java.util.List;

/**
 * The revocation status of a certificate.
 */
public interface RevocationStatus {

  /**
   * Returns "Valid", "Invalid" or "Unknown".
   */
  public String getStatusCode();

  /**
   * Returns the revocation sources the status was determined from.
   */
  public List getRevocationSources();
}
