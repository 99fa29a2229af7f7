// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.CRLDistPointsSyntax (toolkit not available):
// the distribution point list that CRLDistributionPoints shares; parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.structures.DistributionPoint;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;

/**
 * A list of CRL distribution points (RFC 3280 4.2.1.14).
 */
public abstract class CRLDistPointsSyntax {

  protected Vector distributionPoints_ = new Vector();

  /** @param value the DER encoded extension value */
  protected CRLDistPointsSyntax(byte[] value) throws IOException {
    org.bouncycastle.asn1.x509.DistributionPoint[] dps =
        CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(value)).getDistributionPoints();
    for (int i = 0; i < dps.length; i++) {
      distributionPoints_.add(new DistributionPoint(dps[i]));
    }
  }

  /** The distribution points, as {@link DistributionPoint}s. */
  public Enumeration getDistributionPoints() {
    return distributionPoints_.elements();
  }
}
