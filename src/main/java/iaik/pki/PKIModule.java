package iaik.pki;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Builds and validates the certificate chains of a certificate under one PKI profile.
 */
public interface PKIModule {

  /**
   * Validates the certificate at the given date.
   *
   * @param additionalCerts certificates that may help to build the chain; may be <code>null</code>
   * @param requiredKeyUsage key usage bits as in <code>java.security.cert.X509Certificate.getKeyUsage()</code>
   *          the certificate must have; <code>null</code> for no requirement
   */
  public PKIResult validateCertificate(Date validationDate, X509Certificate cert, X509Certificate[] additionalCerts,
      boolean[] requiredKeyUsage, TransactionId tid) throws PKIException;
}
