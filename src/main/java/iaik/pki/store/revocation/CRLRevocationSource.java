package iaik.pki.store.revocation;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

/**
 * A CRL and, once found, the certificate of its issuer.
 */
public class CRLRevocationSource implements RevocationSource {

  protected X509CRL crl_;

  protected X509Certificate issuer_;

  /**
   * when the CRL was fetched
   */
  protected long fetched_ = System.currentTimeMillis();

  public CRLRevocationSource(X509CRL crl) {
    crl_ = crl;
  }

  public String getType() {
    return "crl";
  }

  public X509CRL getCRL() {
    return crl_;
  }

  public X509Certificate getIssuer() {
    return issuer_;
  }

  public void setIssuer(X509Certificate issuer) {
    issuer_ = issuer;
  }
}
