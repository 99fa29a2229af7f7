package iaik.pki.revocation;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 * The configuration a revocation check reads.
 */
public interface RevocationConfiguration {

  /**
   * Returns the <code>DistributionPoint</code>s to use for the certificate besides those it names itself;
   * an empty set if there are none.
   */
  public Set getAlternativeDistributionPoints(X509Certificate cert, X509Certificate issuer, Date date);
}
