package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

import java.security.PublicKey;
import java.util.List;

/**
 * The result of a chain validation, valid or not. Working key, policy tree, chaining mode, index and revocation
 * sources the validator hands over are not kept: no caller reads them.
 */
class ValidationResultImpl implements ValidationResultInvalid {

  protected String result_;

  protected List chain_;

  protected String failedReason_;

  protected RevocationStatus status_;

  ValidationResultImpl(String result, PublicKey workingKey, PolicyNodeImpl policyTree, String chainingMode,
      List chain) {
    result_ = result;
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

  void setIndex(int index) {
  }

  public RevocationStatus getCertificateStatus() {
    return status_;
  }

  void setStatus(RevocationStatus status) {
    status_ = status;
  }

  void addRevocationSources(List revocationSources) {
  }
}
