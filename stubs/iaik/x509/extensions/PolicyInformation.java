// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.PolicyInformation (toolkit not available):
// one entry of the certificate policies extension, from BouncyCastle's.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * A policy of the certificate policies extension with its qualifiers.
 */
public class PolicyInformation {

  protected ObjectID policyIdentifier_;

  protected List policyQualifiers_ = new ArrayList();

  public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation info) {
    policyIdentifier_ = new ObjectID(info.getPolicyIdentifier().getId());
    ASN1Sequence q = info.getPolicyQualifiers();
    for (int i = 0; q != null && i < q.size(); i++) {
      policyQualifiers_.add(org.bouncycastle.asn1.x509.PolicyQualifierInfo.getInstance(q.getObjectAt(i)));
    }
  }

  public ObjectID getPolicyIdentifier() {
    return policyIdentifier_;
  }

  /** The qualifiers as BouncyCastle PolicyQualifierInfo objects; empty if none. */
  public List getPolicyQualifiers() {
    return policyQualifiers_;
  }
}
