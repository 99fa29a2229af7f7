package iaik.pki.store.certinfo;

/**
 * A CertInfo as issuer of a certificate; its status caches whether the issuer's signature on that certificate
 * was verified: 0 not yet, 2 verified, -1 invalid.
 */
public interface CertIssuer extends CertInfo {

  public int getStatus();

  public void setStatus(int status);
}
