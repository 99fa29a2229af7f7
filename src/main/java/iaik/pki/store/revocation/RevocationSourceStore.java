package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Date;

/**
 * Provides revocation sources by URL.
 */
public interface RevocationSourceStore {

  /**
   * Returns the revocation source of <code>type</code> from <code>url</code>, not older than
   * <code>maxAge</code> milliseconds.
   */
  public RevocationSource getRevocationSource(String url, String type, Date date, Date certNotAfter, long maxAge,
      X509Certificate cert, Collection supplemental, TransactionId tid) throws RevocationStoreException;
}
