package iaik.pki.pathvalidation;

import iaik.servertools.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A node of the valid policy tree (RFC 3280 6.1.2); the root is an anyPolicy node of depth 0.
 */
public class PolicyNodeImpl {

  public static final String ANY_POLICY = "2.5.29.32.0";

  protected PolicyNodeImpl parent_;

  protected List children_ = new ArrayList();

  protected String validPolicy_;

  protected Set policyQualifiers_;

  protected boolean critical_;

  protected Set expectedPolicies_;

  protected int depth_;

  protected boolean immutable_;

  /** The root node. */
  public PolicyNodeImpl() {
    this(null, ANY_POLICY, new HashSet(), false);
  }

  protected PolicyNodeImpl(PolicyNodeImpl parent, String validPolicy, Set policyQualifiers, boolean critical) {
    parent_ = parent;
    validPolicy_ = validPolicy;
    policyQualifiers_ = policyQualifiers;
    critical_ = critical;
    expectedPolicies_ = Collections.singleton(validPolicy);
    depth_ = (parent == null) ? 0 : parent.depth_ + 1;
  }

  /** Adds a child whose expected policy set is its valid policy. */
  public PolicyNodeImpl addChild(String validPolicy, Set policyQualifiers, boolean critical) {
    checkMutable();
    PolicyNodeImpl child = new PolicyNodeImpl(this, validPolicy, policyQualifiers, critical);
    children_.add(child);
    return child;
  }

  public void removeChild(PolicyNodeImpl child) {
    checkMutable();
    children_.remove(child);
  }

  protected void checkMutable() {
    if (immutable_) {
      throw new IllegalStateException("Policy tree is immutable");
    }
  }

  /** Whether a child has the given valid policy. */
  public boolean hasChild(String validPolicy) {
    for (Iterator i = children_.iterator(); i.hasNext();) {
      if (((PolicyNodeImpl) i.next()).validPolicy_.equals(validPolicy)) {
        return true;
      }
    }
    return false;
  }

  public PolicyNodeImpl getParent() {
    return parent_;
  }

  public String getValidPolicy() {
    return validPolicy_;
  }

  public Set getPolicyQualifiers() {
    return policyQualifiers_;
  }

  public boolean isCritical() {
    return critical_;
  }

  public Set getExpectedPolicies() {
    return expectedPolicies_;
  }

  public void setExpectedPolicies(Set expectedPolicies) {
    checkMutable();
    expectedPolicies_ = expectedPolicies;
  }

  /** The nodes of the given depth in the subtree of this node. */
  public List getNodes(int depth) {
    List l = new ArrayList();
    if (depth_ == depth) {
      l.add(this);
    }
    for (Iterator i = children_.iterator(); i.hasNext() && depth_ < depth;) {
      l.addAll(((PolicyNodeImpl) i.next()).getNodes(depth));
    }
    return l;
  }

  /** The nodes whose parent has the valid policy anyPolicy (RFC 3280 6.1.5 (g) valid_policy_node_set). */
  public List getAnyPolicyChildren() {
    List l = new ArrayList();
    for (Iterator i = children_.iterator(); i.hasNext();) {
      PolicyNodeImpl child = (PolicyNodeImpl) i.next();
      if (validPolicy_.equals(ANY_POLICY)) {
        l.add(child);
      }
      l.addAll(child.getAnyPolicyChildren());
    }
    return l;
  }

  /**
   * Deletes the nodes of the given depth or less that have no children, repeatedly.
   *
   * @return this node, or <code>null</code> if it was deleted too (the tree is empty)
   */
  public PolicyNodeImpl pruneTree(int depth) {
    for (Iterator i = new ArrayList(children_).iterator(); i.hasNext();) {
      PolicyNodeImpl child = (PolicyNodeImpl) i.next();
      if (child.pruneTree(depth) == null) {
        removeChild(child);
      }
    }
    return (children_.isEmpty() && depth_ <= depth) ? null : this;
  }

  /** Makes the tree below this node immutable. */
  public void makeImmutable() {
    immutable_ = true;
    for (Iterator i = children_.iterator(); i.hasNext();) {
      ((PolicyNodeImpl) i.next()).makeImmutable();
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < depth_; i++) {
      sb.append("  ");
    }
    sb.append(validPolicy_).append(critical_ ? " (critical) " : " ").append(expectedPolicies_);
    for (Iterator i = children_.iterator(); i.hasNext();) {
      sb.append(Constants.LINE_SEPARATOR).append(i.next());
    }
    return sb.toString();
  }
}
