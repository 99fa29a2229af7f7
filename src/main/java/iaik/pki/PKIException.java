package iaik.pki;

import iaik.IAIKException;

/**
 * Thrown when a PKI operation fails.
 */
public class PKIException extends IAIKException {

  public PKIException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
