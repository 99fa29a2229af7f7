/*
 * Holds the host, port and base DN of an LDAP cert store, passing id and read-only flag to
 * GenericCertStoreParameters with type "ldap"; CertStoreFactory builds no store for this type and
 * throws for it.
 */
package iaik.pki.store.certstore.ldap;

import iaik.pki.GenericCertStoreParameters;

/**
 * The parameters of an LDAP cert store (type "ldap").
 */
public class DefaultLDAPCertStoreParameters extends GenericCertStoreParameters {

  protected String host_;

  protected int port_;

  protected String baseDN_;

  public DefaultLDAPCertStoreParameters(String id, String host, int port, String baseDN, boolean readOnly) {
    super(id, readOnly, "ldap");
    host_ = host;
    port_ = port;
    baseDN_ = baseDN;
  }

  public String getHost() {
    return host_;
  }

  public int getPort() {
    return port_;
  }

  public String getBaseDN() {
    return baseDN_;
  }
}
