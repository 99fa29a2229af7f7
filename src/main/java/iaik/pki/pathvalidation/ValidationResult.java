package iaik.pki.pathvalidation;

import java.util.List;

/**
 * The result of a chain validation.
 */
public interface ValidationResult {

  /** "VALID" or "INVALID". */
  public String getValidationResult();

  /** The validated chain of <code>X509Certificate</code>s, the end-entity certificate first. */
  public List getCertificateChain();
}
