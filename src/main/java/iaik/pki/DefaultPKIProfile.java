package iaik.pki;

import iaik.asn1.structures.AlgorithmID;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A PKI profile filled through its setters. Policy, name constraints and revocation checking are on,
 * the initial policy set is empty (any policy), the initial indicators are off, the max revocation age is 0.
 */
public class DefaultPKIProfile implements PKIProfile {

  protected TrustStoreProfile trustStoreProfile_;

  protected boolean autoAddCertificates_;

  protected boolean useAuthorityInfoAccess_;

  protected long maxRevocationAge_;

  protected boolean globalMaxRevocationAge_;

  protected Map maxRevocationAges_ = new HashMap();

  protected String[] preferredServiceOrder_;

  protected AlgorithmID ocspRequestHashAlgorithm_;

  protected boolean policyProcessing_ = true;

  protected boolean nameConstraintsProcessing_ = true;

  protected boolean revocationChecking_ = true;

  /** Empty: any policy is acceptable (ValidatorImpl skips the intersection). */
  protected Set initialPolicySet_ = new HashSet();

  protected boolean initialPolicyMappingInhibit_;

  protected boolean initialExplicitPolicy_;

  protected boolean initialAnyPolicyInhibit_;

  public DefaultPKIProfile(TrustStoreProfile trustStoreProfile) {
    trustStoreProfile_ = trustStoreProfile;
  }

  public TrustStoreProfile getTrustStoreProfile() {
    return trustStoreProfile_;
  }

  public void setAutoAddCertificates(boolean autoAddCertificates) {
    autoAddCertificates_ = autoAddCertificates;
  }

  public boolean getAutoAddCertificates() {
    return autoAddCertificates_;
  }

  public void setUseAuthorityInfoAccess(boolean useAuthorityInfoAccess) {
    useAuthorityInfoAccess_ = useAuthorityInfoAccess;
  }

  public boolean getUseAuthorityInfoAccess() {
    return useAuthorityInfoAccess_;
  }

  /** Sets the max revocation age (ms) of URLs without an own one, or of all URLs if global. */
  public void setMaxRevocationAge(long maxRevocationAge) {
    maxRevocationAge_ = maxRevocationAge;
  }

  /** Makes the max revocation age set without URL hold for every URL. */
  public void setGlobalMaxRevocationAge(boolean global) {
    globalMaxRevocationAge_ = global;
  }

  /** Sets the max revocation age (ms) of one URL. */
  public void setMaxRevocationAge(String url, long maxRevocationAge) {
    maxRevocationAges_.put(url, Long.valueOf(maxRevocationAge));
  }

  public long getMaxRevocationAge(String url) {
    Long age = (Long) maxRevocationAges_.get(url);
    return (globalMaxRevocationAge_ || age == null) ? maxRevocationAge_ : age.longValue();
  }

  public void setPreferredServiceOrder(String[] preferredServiceOrder) {
    preferredServiceOrder_ = preferredServiceOrder;
  }

  public String[] getPreferredServiceOrder() {
    return preferredServiceOrder_;
  }

  public void setOCSPRequestHashAlgorithm(AlgorithmID ocspRequestHashAlgorithm) {
    ocspRequestHashAlgorithm_ = ocspRequestHashAlgorithm;
  }

  public AlgorithmID getOCSPRequestHashAlgorithm() {
    return ocspRequestHashAlgorithm_;
  }

  public void setPolicyProcessing(boolean policyProcessing) {
    policyProcessing_ = policyProcessing;
  }

  public boolean getPolicyProcessing() {
    return policyProcessing_;
  }

  public void setNameConstraintsProcessing(boolean nameConstraintsProcessing) {
    nameConstraintsProcessing_ = nameConstraintsProcessing;
  }

  public boolean getNameConstraintsProcessing() {
    return nameConstraintsProcessing_;
  }

  public void setRevocationChecking(boolean revocationChecking) {
    revocationChecking_ = revocationChecking;
  }

  public boolean getRevocationChecking() {
    return revocationChecking_;
  }

  /** Sets the user initial policy set, policy OIDs as <code>String</code>s. */
  public void setInitialPolicySet(Set initialPolicySet) {
    initialPolicySet_ = initialPolicySet;
  }

  public Set getInitialPolicySet() {
    return initialPolicySet_;
  }

  public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
    initialPolicyMappingInhibit_ = initialPolicyMappingInhibit;
  }

  public boolean getInitialPolicyMappingInhibit() {
    return initialPolicyMappingInhibit_;
  }

  public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
    initialExplicitPolicy_ = initialExplicitPolicy;
  }

  public boolean getInitialExplicitPolicy() {
    return initialExplicitPolicy_;
  }

  public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
    initialAnyPolicyInhibit_ = initialAnyPolicyInhibit;
  }

  public boolean getInitialAnyPolicyInhibit() {
    return initialAnyPolicyInhibit_;
  }
}
