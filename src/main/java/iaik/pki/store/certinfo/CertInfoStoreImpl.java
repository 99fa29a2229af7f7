/*
 * Keeps a list of cert stores and a cache of the CertInfos read from them, indexed twice: by
 * CertId and by the subject DN that was searched. getCertInfoBySubjectDN with downloadChain true
 * is the only path that fills the cache; getCertInfo and createCertInfo only read it, and reset or
 * an observer notification empties both maps. The methods that touch the maps or the store list
 * synchronize on this object, so the two maps stay consistent with each other.
 */
package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStore;
import iaik.servertools.observer.NotificationData;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A CertInfoStore caching the CertInfos found in its cert stores by CertId and by subject DN.
 */
class CertInfoStoreImpl implements CertInfoStore {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Searched in list order, which also decides which writable store getWriteableCertStore returns.
   */
  protected List certStores_ = new ArrayList();

  /** CertId -> CertInfo */
  protected Map certInfos_ = new HashMap();

  /** subject Name -> Set of CertInfo */
  protected Map subjects_ = new HashMap();

  protected CertInfoStoreImpl(CertStore[] certStores) {
    certStores_.addAll(Arrays.asList(certStores));
  }

  public synchronized CertInfo getCertInfo(CertId certId, TransactionId transactionId) {
    return (CertInfo) certInfos_.get(certId);
  }

  public synchronized CertInfo[] getCertInfoBySubjectDN(Name dn, boolean downloadChain, TransactionId transactionId) {
    if (downloadChain) {
      CertSelector selector = new CertSelector(dn, null);
      for (Iterator i = certStores_.iterator(); i.hasNext();) {
        CertStore store = (CertStore) i.next();
        try {
          X509Certificate[] certs = store.getCertificates(selector, transactionId);
          for (int j = 0; j < certs.length; j++) {
            CertInfo info = new CertInfoImpl(this, certs[j], store, transactionId);
            // A certificate already cached under the same CertId is skipped, so one found in
            // several stores keeps the CertInfo of the first store and appears once in the subject
            // set.
            if (!certInfos_.containsKey(info.getCertId(transactionId))) {
              certInfos_.put(info.getCertId(transactionId), info);
              // The set is keyed by the DN asked for; CertSelector only matches certificates whose
              // subject DN equals it, so both DNs agree.
              Set s = (Set) subjects_.get(dn);
              if (s == null) {
                subjects_.put(dn, s = new HashSet());
              }
              s.add(info);
            }
          }
        } catch (PKIException e) {
          // A failing store is logged and skipped; the remaining stores are still searched and the
          // cached result is returned.
          log_.warn(transactionId, "Cannot search cert store", e);
        }
      }
    }
    Set s = (Set) subjects_.get(dn);
    // Without downloading, only what earlier downloading calls cached is returned; an unknown DN
    // gives an empty array.
    return (s == null) ? new CertInfo[0] : (CertInfo[]) s.toArray(new CertInfo[s.size()]);
  }

  public synchronized Collection getCertStores(TransactionId transactionId) {
    return new ArrayList(certStores_);
  }

  public synchronized CertStore getWriteableCertStore(TransactionId transactionId) {
    for (Iterator i = certStores_.iterator(); i.hasNext();) {
      CertStore store = (CertStore) i.next();
      if (!store.isReadOnly()) {
        return store;
      }
    }
    return null;
  }

  public boolean hasWriteableCertStore(TransactionId transactionId) {
    return getWriteableCertStore(transactionId) != null;
  }

  public synchronized void addCertStore(CertStore store, TransactionId transactionId) {
    certStores_.add(store);
  }

  public synchronized boolean removeCertStore(CertStore certStore, TransactionId transactionId) {
    return certStores_.remove(certStore);
  }

  public synchronized CertStore removeCertStore(int idx, TransactionId transactionId) {
    return (CertStore) certStores_.remove(idx);
  }

  /** A cached CertInfo of the certificate if there is one, else a new one bound to no cert store. */
  public synchronized CertInfo createCertInfo(X509Certificate cert, TransactionId transactionId)
      throws CertInfoStoreException {
    // The CertId is computed through a new CertInfo first; that one is dropped when a cached one
    // exists, and it is never added to the cache.
    CertInfo info = new CertInfoImpl(this, cert, null, transactionId);
    CertInfo cached = getCertInfo(info.getCertId(transactionId), transactionId);
    return (cached != null) ? cached : info;
  }

  public CertIssuer createCertIssuer(CertInfo certInfo, int type, TransactionId transactionId) {
    return new CertIssuerImpl(certInfo, type);
  }

  /** Orders the certificates from the first one, each followed by its issuer among them. */
  public CertInfo[] createCertInfoChain(X509Certificate[] certs, TransactionId transactionId)
      throws CertInfoStoreException {
    List chain = new ArrayList();
    List rest = new ArrayList(Arrays.asList(certs));
    // The first certificate starts the chain; an empty array makes remove(0) throw
    // IndexOutOfBoundsException.
    X509Certificate cert = (X509Certificate) rest.remove(0);
    while (cert != null) {
      chain.add(createCertInfo(cert, transactionId));
      Name issuer = cert.getIssuerDN();
      cert = null;
      // Takes the first remaining certificate whose subject DN is the current issuer DN and
      // removes it, so no certificate is used twice and a self-signed one ends the walk. Example:
      // leaf, root, intermediate gives leaf, intermediate, root; certificates not reached this way
      // are left out.
      for (Iterator i = rest.iterator(); i.hasNext() && cert == null;) {
        X509Certificate c = (X509Certificate) i.next();
        if (c.getSubjectDN().equals(issuer)) {
          cert = c;
          i.remove();
        }
      }
    }
    return (CertInfo[]) chain.toArray(new CertInfo[chain.size()]);
  }

  public synchronized void reset(TransactionId transactionId) {
    certInfos_.clear();
    subjects_.clear();
  }

  /** Clears the cache. */
  public void notify(NotificationData notificationData) {
    reset(null);
  }
}
