// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.PolicyConstraints (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The policy constraints extension (RFC 3280 4.2.1.12).
 */
public class PolicyConstraints {

  public static final ObjectID oid = new ObjectID("2.5.29.36");

  protected int requireExplicitPolicy_;

  protected int inhibitPolicyMapping_;

  /** @param value the DER encoded extension value */
  public PolicyConstraints(byte[] value) throws IOException {
    org.bouncycastle.asn1.x509.PolicyConstraints pc =
        org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(ASN1Primitive.fromByteArray(value));
    requireExplicitPolicy_ = toInt(pc.getRequireExplicitPolicyMapping());
    inhibitPolicyMapping_ = toInt(pc.getInhibitPolicyMapping());
  }

  private static int toInt(BigInteger i) {
    return i == null ? -1 : i.intValue();
  }

  /** requireExplicitPolicy, -1 if absent. */
  public int getRequireExplicitPolicy() {
    return requireExplicitPolicy_;
  }

  /** inhibitPolicyMapping, -1 if absent. */
  public int getInhibitPolicyMapping() {
    return inhibitPolicyMapping_;
  }
}
