/*
 * Holds certificates in a list and answers selector searches by filtering whatever the protected
 * getCertificates(tid) yields, which subclasses override to supply their own list, as
 * DirectoryCertStore does by reading its files on each search.
 */
package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A cert store holding its certificates in memory (type "memory").
 */
public class MemoryCertStore implements CertStore {

  protected CertStoreParameters parameters_;

  protected List certs_ = new ArrayList();

  /** @param certs the certificates of the store; may be <code>null</code> */
  public MemoryCertStore(CertStoreParameters parameters, X509Certificate[] certs) {
    parameters_ = parameters;
    if (certs != null) {
      certs_.addAll(Arrays.asList(certs));
    }
  }

  public X509Certificate[] getCertificates(CertSelector selector, TransactionId tid) throws CertStoreException {
    List l = new ArrayList();
    // Matches come back in list order; with no match the result is an empty array.
    for (Iterator i = getCertificates(tid).iterator(); i.hasNext();) {
      X509Certificate cert = (X509Certificate) i.next();
      if (selector.matches(cert)) {
        l.add(cert);
      }
    }
    return (X509Certificate[]) l.toArray(new X509Certificate[l.size()]);
  }

  /** All certificates of the store. */
  protected List getCertificates(TransactionId tid) throws CertStoreException {
    return certs_;
  }

  public CertStoreParameters getParameters(TransactionId tid) {
    return parameters_;
  }

  public boolean isReadOnly() {
    // Delegates to the parameters, so a store built with null parameters throws
    // NullPointerException here.
    return parameters_.isReadOnly();
  }
}
