package iaik.pki.revocation;

import iaik.IAIKException;

/**
 * Thrown when the revocation status of a certificate cannot be checked.
 */
public class StatusCheckingException extends IAIKException {

  public StatusCheckingException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
