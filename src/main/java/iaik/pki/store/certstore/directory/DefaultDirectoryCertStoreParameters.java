package iaik.pki.store.certstore.directory;

import iaik.pki.GenericCertStoreParameters;

/**
 * The parameters of a cert store of certificate files under a root directory (type "directory").
 */
public class DefaultDirectoryCertStoreParameters extends GenericCertStoreParameters {

  protected String rootDirectory_;

  protected boolean createNew_;

  public DefaultDirectoryCertStoreParameters(String id, String rootDirectory, boolean createNew, boolean readOnly) {
    super(id, readOnly, "directory");
    rootDirectory_ = rootDirectory;
    createNew_ = createNew;
  }

  /** The directory holding the certificate files. */
  public String getRootDirectory() {
    return rootDirectory_;
  }

  /** Whether the directory is created when missing. */
  public boolean isCreateNew() {
    return createNew_;
  }
}
