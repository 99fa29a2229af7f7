package iaik.pki.pathvalidation;

import java.util.Set;

/**
 * The settings of a path validation (RFC 3280 section 6.1.1 inputs).
 */
public interface ValidationProfile {

  /** Whether certificate policies are processed. */
  public boolean getPolicyProcessing();

  /** Whether name constraints are processed. */
  public boolean getNameConstraintsProcessing();

  /** Whether the revocation status of the chain is checked. */
  public boolean getRevocationChecking();

  /** The user initial policy set, policy OIDs as <code>String</code>s; never <code>null</code>. */
  public Set getInitialPolicySet();

  /** The initial policy mapping inhibit indicator. */
  public boolean getInitialPolicyMappingInhibit();

  /** The initial explicit policy indicator. */
  public boolean getInitialExplicitPolicy();

  /** The initial any-policy inhibit indicator. */
  public boolean getInitialAnyPolicyInhibit();
}
