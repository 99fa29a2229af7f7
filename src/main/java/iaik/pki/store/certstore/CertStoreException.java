package iaik.pki.store.certstore;

import iaik.pki.PKIException;

/**
 * Thrown when a cert store cannot be created or read.
 */
public class CertStoreException extends PKIException {

  public CertStoreException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
