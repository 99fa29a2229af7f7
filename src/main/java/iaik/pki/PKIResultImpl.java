/*
 * Holds the outcome of validateCertificate unchanged: the overall verdict, which needs both valid
 * key usage and a VALID chain; the key usage verdict alone; the number of chains built; and the
 * chosen chain's validation result, which is null when no chain was built.
 */
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

/**
 * The result of {@link PKIModuleImpl#validateCertificate}.
 */
class PKIResultImpl implements PKIResult {

  protected boolean certificateValid_;

  protected boolean keyUsageValid_;

  protected ConstructionResult constructionResult_;

  protected ValidationResult validationResult_;

  PKIResultImpl(boolean certificateValid, boolean keyUsageValid, ConstructionResult constructionResult,
      ValidationResult validationResult) {
    certificateValid_ = certificateValid;
    keyUsageValid_ = keyUsageValid;
    constructionResult_ = constructionResult;
    validationResult_ = validationResult;
  }

  public boolean isCertificateValid() {
    return certificateValid_;
  }

  public boolean isKeyUsageValid() {
    return keyUsageValid_;
  }

  public ConstructionResult getConstructionResult() {
    return constructionResult_;
  }

  public ValidationResult getValidationResult() {
    return validationResult_;
  }
}
