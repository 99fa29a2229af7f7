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
      synchronized (factoryClass==null ? (factoryClass=loadClass("iaik.pki.store.certinfo.CertInfoStoreFactory")) : factoryClass) {
        if (instance_ == null) {
          instance_ = new CertInfoStoreFactory();
        }
      }
    }

    return new CertInfoStoreImpl(certStores);
  }

   // class object used as lock for the lazy initialization
   static Class factoryClass;
   static Class loadClass(String name) {
      try{return Class.forName(name);}
      catch (java.lang.ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
   }
}
