package iaik.pki.store.revocation.archive.db;

/**
 * The parameters of a database revocation archive.
 */
public interface DataBaseArchiveParameter {

  /** The JDBC URL of the database. */
  public String getJDBCUrl();
}
