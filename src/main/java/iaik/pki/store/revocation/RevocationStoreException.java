package iaik.pki.store.revocation;

import iaik.IAIKException;

/**
 * Thrown when revocation information cannot be obtained.
 */
public class RevocationStoreException extends IAIKException {

  public RevocationStoreException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
