package iaik.pki.store.certinfo;

import iaik.pki.PKIException;

/**
 * Thrown when a CertInfo cannot be created or its certificate cannot be loaded.
 */
public class CertInfoStoreException extends PKIException {

  public CertInfoStoreException(String reason, Throwable wrapped, String nonStandardDetails) {
    // The cause and the location identifier are passed to PKIException unchanged.
    super(reason, wrapped, nonStandardDetails);
  }
}
