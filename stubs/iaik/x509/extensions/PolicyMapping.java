// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.PolicyMapping (toolkit not available):
// one entry of the policy mappings extension.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/**
 * A mapping of an issuer domain policy to a subject domain policy.
 */
public class PolicyMapping {

  protected ObjectID issuerDomainPolicy_;

  protected ObjectID subjectDomainPolicy_;

  public PolicyMapping(ObjectID issuerDomainPolicy, ObjectID subjectDomainPolicy) {
    issuerDomainPolicy_ = issuerDomainPolicy;
    subjectDomainPolicy_ = subjectDomainPolicy;
  }

  public ObjectID getIssuerDomainPolicy() {
    return issuerDomainPolicy_;
  }

  public ObjectID getSubjectDomainPolicy() {
    return subjectDomainPolicy_;
  }
}
