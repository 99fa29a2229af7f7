// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.PolicyMappings (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The policy mappings extension (RFC 3280 4.2.1.6).
 */
public class PolicyMappings {

  public static final ObjectID oid = new ObjectID("2.5.29.33");

  protected PolicyMapping[] policyMappings_;

  /** @param value the DER encoded extension value */
  public PolicyMappings(byte[] value) throws IOException {
    ASN1Sequence s = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(value));
    policyMappings_ = new PolicyMapping[s.size()];
    for (int i = 0; i < s.size(); i++) {
      ASN1Sequence m = ASN1Sequence.getInstance(s.getObjectAt(i));
      policyMappings_[i] = new PolicyMapping(new ObjectID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(0)).getId()),
          new ObjectID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(1)).getId()));
    }
  }

  public PolicyMapping[] getPolicyMappings() {
    return policyMappings_;
  }
}
