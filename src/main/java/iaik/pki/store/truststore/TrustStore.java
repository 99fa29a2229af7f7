package iaik.pki.store.truststore;

import iaik.logging.TransactionId;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.store.certstore.CertSelectorFactory;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.DirectoryCertStore;
import iaik.pki.store.certstore.MemoryCertStore;
import iaik.x509.X509Certificate;

import java.io.File;
import java.net.URI;

/**
 * The trust anchors of a {@link TrustStoreProfile}: type "directory" holds the certificates of the files under
 * its URI (a path or file: URI), type "memory" is empty. A cert store of them too.
 */
public class TrustStore extends MemoryCertStore {

  /** @throws CertStoreException for a type that has no trust store here or an unreadable directory */
  public TrustStore(TrustStoreProfile profile, TransactionId tid) throws CertStoreException {
    super(new GenericCertStoreParameters(profile.getId(), true, profile.getType()), null);
    if ("directory".equals(profile.getType())) {
      String uri = profile.getURI();
      File dir = uri.startsWith("file:") ? new File(URI.create(uri)) : new File(uri);
      certs_.addAll(DirectoryCertStore.readCertificates(dir, tid));
    } else if (!"memory".equals(profile.getType())) {
      throw new CertStoreException("No trust store for type " + profile.getType() + " (trust store "
          + profile.getId() + ")", null, getClass().getName() + ":1");
    }
  }

  /** Whether the certificate is one of the trust anchors. */
  public boolean isTrusted(X509Certificate cert, TransactionId tid) throws CertStoreException {
    return getCertificates(CertSelectorFactory.createCertSelector(cert, parameters_.getType()), tid).length > 0;
  }
}
