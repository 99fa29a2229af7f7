package iaik.pki.store.certstore;

import iaik.x509.X509Certificate;

/**
 * Creates the selectors that find a certificate again in a cert store.
 */
public class CertSelectorFactory {

  /**
   * Returns a selector matching just the given certificate.
   *
   * @param type the type of the store the selector is for; all stores here read the same selector
   */
  public static CertSelector createCertSelector(X509Certificate cert, String type) {
    return new CertSelector(cert.getSubjectDN(), cert.getFingerprintSHA());
  }
}
