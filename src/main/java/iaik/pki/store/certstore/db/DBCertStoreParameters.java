package iaik.pki.store.certstore.db;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * The parameters of a database cert store.
 */
public interface DBCertStoreParameters extends CertStoreParameters {

  /** The JDBC URL of the database. */
  public String getJDBCUrl();
}
