package iaik.pki.store.truststore;

/**
 * Says which trust store holds the trusted certificates.
 */
public interface TrustStoreProfile {

  /** The identifier of the trust store. */
  public String getId();

  /** The type of the trust store, e.g. "directory", "memory", "db2". */
  public String getType();

  /** Where the trust store is, e.g. the directory; <code>null</code> for a memory store. */
  public String getURI();
}
