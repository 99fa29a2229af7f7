/*
 * Gives a wrapped CertInfo a mutable signature status, starting from the value createCertIssuer
 * passes as its type.
 */
package iaik.pki.store.certinfo;

/**
 * A CertIssuer wrapping a CertInfo.
 */
class CertIssuerImpl extends CertInfoImpl implements CertIssuer {

  protected int status_;

  protected CertIssuerImpl(CertInfo wrapped, int status) {
    super(wrapped);
    status_ = status;
  }

  public int getStatus() {
    return status_;
  }

  public void setStatus(int status) {
    status_ = status;
  }
}
