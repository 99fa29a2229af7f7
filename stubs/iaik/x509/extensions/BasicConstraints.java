// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.BasicConstraints (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The basic constraints extension (RFC 3280 4.2.1.10).
 */
public class BasicConstraints {

  public static final ObjectID oid = new ObjectID("2.5.29.19");

  protected boolean ca_;

  protected int pathLenConstraint_ = -1;

  /** @param value the DER encoded extension value */
  public BasicConstraints(byte[] value) throws IOException {
    org.bouncycastle.asn1.x509.BasicConstraints bc =
        org.bouncycastle.asn1.x509.BasicConstraints.getInstance(ASN1Primitive.fromByteArray(value));
    ca_ = bc.isCA();
    BigInteger len = bc.getPathLenConstraint();
    if (len != null) {
      pathLenConstraint_ = len.intValue();
    }
  }

  /** True if the subject is a CA. */
  public boolean ca() {
    return ca_;
  }

  /** The pathLenConstraint, -1 if absent. */
  public int getPathLenConstraint() {
    return pathLenConstraint_;
  }
}
