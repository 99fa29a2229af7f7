package iaik.pki.store;

import iaik.pki.GenericCertStoreParameters;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;

/**
 * Default implementation of {@link DataBaseArchiveParameter} and {@link DBCertStoreParameters}
 *
 *
 */
public class DefaultDataBaseParameters extends GenericCertStoreParameters
  implements DataBaseArchiveParameter, DBCertStoreParameters {
  
  /**
   * The JDBC URL to the Database
   */
  protected String jdbcUrl_ = null;
  
  /**
   * Requires a JDBC URL.
   * @param id some identifier
   * @param jdbcUrl the jdbcUrl to the database
   * @param isReadOnly whether the store is read only
   */
  public DefaultDataBaseParameters(String id, String jdbcUrl, boolean isReadOnly) {
    // Both constructors fix the store type to "db".
    super(id, isReadOnly, "db");
    
    if (jdbcUrl == null) {
      throw new NullPointerException("Argument \"jdbcUrl\" must not be null.");
    }
    
    jdbcUrl_ = jdbcUrl;
  }
  
  /**
   * Creates a DataBaseParameters from the commonly used parameters.
   * @param id
   * @param dataBaseIdentifier
   * @param host
   * @param port
   * @param dataBase
   * @param user
   * @param password
   * @param isReadOnly
   */
  public DefaultDataBaseParameters(String id, String dataBaseIdentifier, String host, int port, String dataBase, String user, String password, boolean isReadOnly) {
    super(id, isReadOnly, "db");
    
    if (host == null) {
      throw new NullPointerException("Argument \"host\" must not be null.");
    }
    
    // Ports below 1 are rejected; there is no upper bound check.
    if (port < 1) {
      throw new NullPointerException("Argument \"port\" must not greater 0.");
    }
    
    if (dataBase == null) {
      throw new NullPointerException("Argument \"dataBase\" must not be null.");
    }
    
    jdbcUrl_ = new StringBuffer().append("jdbc:").append(dataBaseIdentifier).append("://").append(host).append(":").append(port).append("/").append(dataBase).toString();
    
    // Credentials go into the URL as query parameters only when a user is given. A user without a
    // password is rejected, and a password without a user is dropped.
    if (user != null) {
      if (password == null) {
        throw new NullPointerException("Password cannot be null when user is given.");
      }
      jdbcUrl_ = new StringBuffer().append(jdbcUrl_).append("?user=").append(user).append("&password=").append(password).toString();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public String getJDBCUrl() {
    return jdbcUrl_;
  }
}
