package iaik.pki;

import iaik.asn1.structures.AlgorithmID;
import iaik.pki.pathvalidation.ValidationProfile;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * The profile a PKI module validates with: validation and revocation settings and the trust store.
 */
public interface PKIProfile extends ValidationProfile, RevocationProfile {

  /** The trust store holding the trust anchors. */
  public TrustStoreProfile getTrustStoreProfile();

  /** Whether certificates met during validation are added to the cert stores. */
  public boolean getAutoAddCertificates();

  /** Whether the authority information access extension is used to find issuers. */
  public boolean getUseAuthorityInfoAccess();

  /** The revocation services in the order they are asked, e.g. {"crl", "ocsp"}; <code>null</code> if not set. */
  public String[] getPreferredServiceOrder();

  /** The hash algorithm of OCSP requests; <code>null</code> if not set. */
  public AlgorithmID getOCSPRequestHashAlgorithm();
}
