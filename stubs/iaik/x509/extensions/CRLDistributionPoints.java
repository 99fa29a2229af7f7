// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.CRLDistributionPoints (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

/**
 * The CRL distribution points extension (RFC 3280 4.2.1.14).
 */
public class CRLDistributionPoints extends CRLDistPointsSyntax {

  public static final ObjectID oid = new ObjectID("2.5.29.31");

  /** @param value the DER encoded extension value */
  public CRLDistributionPoints(byte[] value) throws IOException {
    super(value);
  }
}
