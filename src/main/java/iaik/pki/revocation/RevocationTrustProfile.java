package iaik.pki.revocation;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;

import java.util.Date;

/**
 * Decides which CRL issuers are trusted.
 */
public interface RevocationTrustProfile {

  /**
   * Tells whether <code>issuer</code> is trusted to issue CRLs at <code>date</code>.
   */
  public TrustResult isIssuerTrustedToIssueCRL(X509Certificate issuer, Date date, TransactionId tid);

  /**
   * Returns the candidate certificates of the CRL issuer <code>issuerName</code>; never null.
   */
  public X509Certificate[] getIssuerCertificate(Name issuerName, AuthorityKeyIdentifier aki, Date date,
      TransactionId tid);
}
