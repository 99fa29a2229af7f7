package iaik.pki.store.certstore;

/**
 * The parameters of a certificate store.
 */
public interface CertStoreParameters {

  /** The identifier of the store. */
  public String getId();

  /** The type of the store, e.g. "memory", "directory", "ldap", "db". */
  public String getType();

  /** Whether the store must not be written to. */
  public boolean isReadOnly();
}
