package iaik.pki.revocation;

import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;

/**
 * A CRL distribution point as the status checker uses it: URL, reason flags (1 = all reasons, else
 * 2..256 for the RFC 3280 reason bits) and CRL issuer; from a certificate or an alternative distribution point.
 */
public class MyCRLDistributionPointExtension {

  protected String url_;

  protected int reasonFlags_;

  protected String issuerRFC2253Name_;

  protected boolean isAlternative_;

  /**
   * An alternative distribution point; <code>reasonCodes</code> 0 means all reasons.
   */
  public MyCRLDistributionPointExtension(String url, String issuerName, int reasonCodes, TransactionId tid) {
    url_ = url;
    issuerRFC2253Name_ = issuerName;
    reasonFlags_ = reasonCodes == 0 ? 1 : reasonCodes;
    isAlternative_ = true;
  }

  /**
   * A distribution point of the certificate's CRLDistributionPoints extension.
   */
  public MyCRLDistributionPointExtension(DistributionPoint dp, TransactionId tid) throws StatusCheckingException {
    String[] uris = dp.getURIs();
    if (uris.length == 0) {
      throw new StatusCheckingException("Distribution point without URI", null, getClass().getName() + ":1");
    }
    url_ = uris[0];
    int flags = dp.getReasonFlags();
    reasonFlags_ = flags == -1 ? 1 : flags & 0x1fe;
    Name[] issuer = dp.getCRLIssuer();
    try {
      if (issuer != null && issuer.length > 0) {
        issuerRFC2253Name_ = issuer[0].getRFC2253String();
      }
    } catch (Exception e) {
      throw new StatusCheckingException("Cannot read CRL issuer", e, getClass().getName() + ":2");
    }
  }

  public String getUrl() {
    return url_;
  }

  public int getReasonFlags() {
    return reasonFlags_;
  }

  public String getIssuerRFC2253Name() {
    return issuerRFC2253Name_;
  }

  public boolean getIsAlternativeDistributionPoint() {
    return isAlternative_;
  }

  public String toString() {
    return url_;
  }
}
