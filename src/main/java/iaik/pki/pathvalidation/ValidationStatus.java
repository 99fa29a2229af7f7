package iaik.pki.pathvalidation;

import java.util.List;

/**
 * The state of a chain validation (RFC 3280 6.1.2) that the {@link ExtensionHandler} reads and updates.
 */
public interface ValidationStatus {

  /** Whether the certificate processed is the end-entity certificate. */
  public boolean isLastCertificate();

  public int getMaxPathLength();

  public void setMaxPathLength(int maxPathLength);

  /** The valid policy tree; <code>null</code> if empty. */
  public PolicyNodeImpl getPolicyTree();

  public void clearPolicyTree();

  public int getRequireExplicitPolicy();

  public void setRequireExplicitPolicy(int requireExplicitPolicy);

  /** The depth of the certificate processed: 1 for the one the trust anchor issued. */
  public int getCertificateIndex();

  public int getInhibitPolicyMapping();

  public void setInhibitPolicyMapping(int inhibitPolicyMapping);

  public int getInhibitAnyPolicy();

  public void setInhibitAnyPolicy(int inhibitAnyPolicy);

  /** The name constraints extensions met so far; a name must satisfy each of them. */
  public List getNameConstraints();
}
