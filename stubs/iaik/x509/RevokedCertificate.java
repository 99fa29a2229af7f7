// Stands in for the maker's crypto-toolkit class iaik.x509.RevokedCertificate (toolkit not available):
// wraps the JDK's CRL entry.
package iaik.x509;

import iaik.asn1.ObjectID;

import java.security.cert.X509CRLEntry;
import java.util.Date;

/**
 * An entry of a CRL.
 */
public class RevokedCertificate {

  protected X509CRLEntry entry_;

  public RevokedCertificate(X509CRLEntry entry) {
    entry_ = entry;
  }

  public Date getRevocationDate() {
    return entry_.getRevocationDate();
  }

  /** The entry extension of the given id (e.g. ReasonCode), null if absent. */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return X509Certificate.createExtension(oid, entry_.getExtensionValue(oid.getID()));
  }
}
