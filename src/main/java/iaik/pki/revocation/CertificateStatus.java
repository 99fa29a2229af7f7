/*
 * Base of the revocation states: subclasses pass a status code and the date it concerns, which
 * toString joins as "<code> at <date>". The revocation sources stay null until
 * setRevocationSources is called.
 */
package iaik.pki.revocation;

import java.util.Date;
import java.util.List;

/**
 * Base of the revocation states a status checker determines for a date.
 */
public abstract class CertificateStatus implements RevocationStatus {

  protected String statusCode_;

  protected Date concernedDate_;

  protected List revocationSources_;

  protected CertificateStatus(String statusCode, Date concernedDate) {
    statusCode_ = statusCode;
    concernedDate_ = concernedDate;
  }

  public String getStatusCode() {
    return statusCode_;
  }

  public List getRevocationSources() {
    return revocationSources_;
  }

  public void setRevocationSources(List revocationSources) {
    revocationSources_ = revocationSources;
  }

  public String toString() {
    return statusCode_ + " at " + concernedDate_;
  }
}
