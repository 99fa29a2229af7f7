/*
 * Records one chain's outcome. The constructor fixes the result code, working key, policy tree,
 * chaining mode and chain. Package-private setters then add the failure reason, index and
 * revocation status, and collect revocation sources.
 */
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a chain validation, valid or not.
 */
class ValidationResultImpl implements ValidationResultInvalid {

  protected String result_;

  protected PublicKey workingKey_;

  protected PolicyNodeImpl policyTree_;

  protected String chainingMode_;

  protected List chain_;

  protected String failedReason_;

  protected int index_;

  protected RevocationStatus status_;

  protected List revocationSources_ = new ArrayList();

  ValidationResultImpl(String result, PublicKey workingKey, PolicyNodeImpl policyTree, String chainingMode,
      List chain) {
    result_ = result;
    workingKey_ = workingKey;
    policyTree_ = policyTree;
    chainingMode_ = chainingMode;
    chain_ = chain;
  }

  public String getValidationResult() {
    return result_;
  }

  public List getCertificateChain() {
    return chain_;
  }

  public String getFailedReason() {
    return failedReason_;
  }

  void setFailedReason(String failedReason) {
    failedReason_ = failedReason;
  }

  public int getIndex() {
    return index_;
  }

  void setIndex(int index) {
    index_ = index;
  }

  public RevocationStatus getCertificateStatus() {
    return status_;
  }

  void setStatus(RevocationStatus status) {
    status_ = status;
  }

  /**
   * Appends rather than replaces, so sources from several certificates accumulate. A null list
   * throws NullPointerException.
   */
  void addRevocationSources(List revocationSources) {
    revocationSources_.addAll(revocationSources);
  }
}
