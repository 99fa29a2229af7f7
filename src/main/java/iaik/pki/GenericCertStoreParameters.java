/*
 * Carries the three values a cert store is created from, all set in the constructor with no
 * setters to change them; PKIModuleImpl builds one for its read-only memory store.
 */
package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * Cert store parameters made of id, read-only flag and type.
 */
public class GenericCertStoreParameters implements CertStoreParameters {

  protected String id_;

  protected boolean readOnly_;

  protected String type_;

  public GenericCertStoreParameters(String id, boolean readOnly, String type) {
    id_ = id;
    readOnly_ = readOnly;
    type_ = type;
  }

  public String getId() {
    return id_;
  }

  public String getType() {
    return type_;
  }

  public boolean isReadOnly() {
    return readOnly_;
  }
}
