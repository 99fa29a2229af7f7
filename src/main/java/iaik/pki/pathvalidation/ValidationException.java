package iaik.pki.pathvalidation;

import iaik.pki.PKIException;

/**
 * Thrown when a chain cannot be validated at all.
 */
public class ValidationException extends PKIException {

  public ValidationException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
