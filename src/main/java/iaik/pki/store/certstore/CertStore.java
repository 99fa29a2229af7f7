package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * A store of certificates.
 */
public interface CertStore {

  /** The certificates of this store the selector matches; an empty array if none. */
  public X509Certificate[] getCertificates(CertSelector selector, TransactionId tid) throws CertStoreException;

  public CertStoreParameters getParameters(TransactionId tid) throws CertStoreException;

  /** Whether certificates must not be added to this store. */
  public boolean isReadOnly();
}
