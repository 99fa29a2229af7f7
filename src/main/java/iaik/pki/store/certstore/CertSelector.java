package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.util.Arrays;

/**
 * Selects certificates by subject DN and, if given, by SHA-1 fingerprint.
 */
public class CertSelector {

  protected Name subject_;

  protected byte[] fingerprint_;

  /**
   * @param subject the subject DN the certificates must have
   * @param fingerprint the SHA-1 fingerprint the certificates must have; <code>null</code> for any
   */
  public CertSelector(Name subject, byte[] fingerprint) {
    subject_ = subject;
    fingerprint_ = fingerprint;
  }

  public boolean matches(X509Certificate cert) {
    return subject_.equals(cert.getSubjectDN())
        && (fingerprint_ == null || Arrays.equals(fingerprint_, cert.getFingerprintSHA()));
  }
}
