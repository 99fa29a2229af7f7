package iaik.pki.pathvalidation;

import iaik.x509.X509Certificate;

/**
 * The configuration a path validation reads.
 */
public interface ValidationConfiguration {

  /**
   * Returns the chaining mode ("chain" or "pkix") to use for a chain whose trust anchor is the given certificate.
   */
  public String getChainingMode(X509Certificate trustAnchor);
}
