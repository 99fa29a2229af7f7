package iaik.pki.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.security.PublicKey;
import java.util.Collection;
import java.util.Date;

/**
 * Determines the revocation status of a certificate.
 */
public interface CertificateStatusChecker {

  /**
   * Returns the revocation status of <code>certificate</code> at <code>concernedDate</code>.
   */
  public RevocationStatus getCertificateStatus(X509Certificate certificate, X509Certificate issuerCertificate,
      PublicKey issuerKey, Date concernedDate, Collection supplementalStatusInformation,
      RevocationTrustProfile trustProfile, RevocationProfile rProfile, TransactionId tid)
      throws X509ExtensionException, StatusCheckingException;
}
