package iaik.pki.revocation;

import java.util.Date;

/**
 * Status "Invalid": the certificate was revoked before the concerned date.
 */
public class Revoked extends CertificateStatus {

  protected int reasonCode_;

  protected Date revocationDate_;

  public Revoked(Date concernedDate, int reasonCode, Date revocationDate) {
    super("Invalid", concernedDate);
    reasonCode_ = reasonCode;
    revocationDate_ = revocationDate;
  }
}
