package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;

/**
 * Creates cert stores from their parameters: types "memory" (empty) and "directory".
 */
public class CertStoreFactory {

  /** @throws CertStoreException for a type that has no store here (e.g. "ldap", "db") */
  public static CertStore createCertStore(CertStoreParameters parameters, TransactionId tid)
      throws CertStoreException {
    String type = parameters.getType();
    if ("memory".equals(type)) {
      return new MemoryCertStore(parameters, null);
    }
    if ("directory".equals(type) && parameters instanceof DefaultDirectoryCertStoreParameters) {
      return new DirectoryCertStore((DefaultDirectoryCertStoreParameters) parameters);
    }
    throw new CertStoreException("No cert store for type " + type + " (store " + parameters.getId() + ")", null,
        CertStoreFactory.class.getName() + ":1");
  }
}
