// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.CertificatePolicies (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The certificate policies extension (RFC 3280 4.2.1.5).
 */
public class CertificatePolicies {

  public static final ObjectID oid = new ObjectID("2.5.29.32");

  protected PolicyInformation[] policyInformation_;

  /** @param value the DER encoded extension value */
  public CertificatePolicies(byte[] value) throws IOException {
    org.bouncycastle.asn1.x509.PolicyInformation[] p =
        org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(ASN1Primitive.fromByteArray(value))
            .getPolicyInformation();
    policyInformation_ = new PolicyInformation[p.length];
    for (int i = 0; i < p.length; i++) {
      policyInformation_[i] = new PolicyInformation(p[i]);
    }
  }

  public PolicyInformation[] getPolicyInformation() {
    return policyInformation_;
  }
}
