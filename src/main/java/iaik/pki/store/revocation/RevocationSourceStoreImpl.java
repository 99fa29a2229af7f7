/*
 * Keeps one CRL per URL and hands it out again while its age, measured from when it was fetched,
 * is below maxAge milliseconds; otherwise it downloads and parses the CRL through java.net.URL and
 * replaces the entry. The type, date, certificate and supplemental arguments do not affect the
 * result.
 */
package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches CRLs from their URLs (file:, http:) and keeps each while it is younger than the max age; the one
 * caller asks for type "crl" only.
 */
public class RevocationSourceStoreImpl implements RevocationSourceStore {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * url -> CRLRevocationSource
   */
  protected Map sources_ = new HashMap();

  public synchronized RevocationSource getRevocationSource(String url, String type, Date date, Date certNotAfter,
      long maxAge, X509Certificate cert, Collection supplemental, TransactionId tid) throws RevocationStoreException {
    CRLRevocationSource rs = (CRLRevocationSource) sources_.get(url);
    // With maxAge 0 a kept CRL is never reused; with 60000 one fetched 30 seconds ago is.
    if (rs != null && System.currentTimeMillis() - rs.fetched_ < maxAge) {
      log_.debug(tid, "Using kept CRL from " + url, null);
      return rs;
    }
    log_.debug(tid, "Fetching CRL from " + url, null);
    try {
      InputStream in = new URL(url).openStream();
      try {
        rs = new CRLRevocationSource(new X509CRL(in));
      } finally {
        in.close();
      }
    } catch (Exception e) {
      // A failed fetch leaves any older entry in place.
      throw new RevocationStoreException("Cannot fetch CRL from " + url, e, getClass().getName() + ":2");
    }
    sources_.put(url, rs);
    return rs;
  }
}
