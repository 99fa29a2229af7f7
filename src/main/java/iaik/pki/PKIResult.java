package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

/**
 * The result of {@link PKIModule#validateCertificate}.
 */
public interface PKIResult {

  /** Whether a chain was built and validated and the key usage is as required. */
  public boolean isCertificateValid();

  /** Whether the certificate has the required key usage. */
  public boolean isKeyUsageValid();

  /** The chains built. */
  public ConstructionResult getConstructionResult();

  /** The result of the validation of the chain(s); <code>null</code> if no chain was built. */
  public ValidationResult getValidationResult();
}
