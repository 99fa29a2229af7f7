package iaik.pki.revocation;

import java.util.Date;

/**
 * Status "Invalid": the certificate was revoked before the concerned date. Reason code and revocation date are
 * not kept: no caller reads them.
 */
public class Revoked extends CertificateStatus {

  public Revoked(Date concernedDate, int reasonCode, Date revocationDate) {
    super("Invalid", concernedDate);
  }
}
