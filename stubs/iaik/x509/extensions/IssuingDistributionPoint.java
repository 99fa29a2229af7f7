// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.IssuingDistributionPoint (toolkit not available):
// the CRL extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The issuing distribution point CRL extension (RFC 3280 5.2.5).
 */
public class IssuingDistributionPoint {

  public static final ObjectID oid = new ObjectID("2.5.29.28");

  protected boolean indirectCRL_;

  /** @param value the DER encoded extension value */
  public IssuingDistributionPoint(byte[] value) throws IOException {
    indirectCRL_ = org.bouncycastle.asn1.x509.IssuingDistributionPoint.getInstance(ASN1Primitive.fromByteArray(value))
        .isIndirectCRL();
  }

  /** True if the CRL is marked indirect. */
  public boolean getIndirectCRL() {
    return indirectCRL_;
  }
}
