package iaik.pki.store.certinfo;

import iaik.pki.store.certstore.CertStore;

/**
 * Factory for CertInfoStoreImpl
 *
 */
public class CertInfoStoreFactory {

  private static CertInfoStoreFactory instance_ = null;

  protected CertInfoStoreFactory() {}


  /**
   * Returns a new CertInfoStore for the given CertStores on every call.
   */
  public static CertInfoStore getInstance(CertStore[] certStores) {
    if (instance_ == null) {
      synchronized (CertInfoStoreFactory.class) {
        if (instance_ == null) {
          instance_ = new CertInfoStoreFactory();
        }
      }
    }

    // Every call builds a new CertInfoStoreImpl, so stores are never shared between callers.
    return new CertInfoStoreImpl(certStores);
  }

}
