package iaik.pki.store.certinfo;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * What a {@link CertInfoStore} knows of a certificate: its id, the certificate and its issuers.
 */
public interface CertInfo {

  public CertId getCertId(TransactionId transactionId);

  /** The CertInfoStore this CertInfo belongs to. */
  public CertInfoStore getCertInfoStore();

  /** The certificate, loaded again from its cert store if no longer held. */
  public X509Certificate getCertificate(TransactionId transactionId) throws CertInfoStoreException;

  /**
   * The candidate issuers: the certificates whose subject DN is the issuer DN of this one.
   *
   * @param searchCertStores true to search the cert stores too, false for the cached ones only
   */
  public CertIssuer[] getIssuers(TransactionId transactionId, boolean searchCertStores);

  /** Whether issuer DN and subject DN are the same. */
  public boolean isSelfIssued();
}
