package iaik.pki;

import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;

import java.util.Map;

/**
 * The configuration of a PKI module: cert stores, archive, validation and revocation settings.
 */
public interface PKIConfiguration extends ValidationConfiguration, RevocationConfiguration {

  /** The parameters of the configured cert stores. */
  public CertStoreParameters[] getCertStoreParameters();

  /** The type of the revocation archive, e.g. "database"; <code>null</code> if there is none. */
  public String getArchiveType();

  /** The parameters of the revocation archive; <code>null</code> if there is none. */
  public DataBaseArchiveParameter getArchiveParameter();

  /** Whether all revocation information is archived. */
  public boolean getDoArchiveAll();

  /** The revocation sources to archive: a <code>Map</code> of uri to type (e.g. "crl"). */
  public Map getArchiveRevocationInfo();
}
