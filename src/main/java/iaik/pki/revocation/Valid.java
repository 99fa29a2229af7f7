package iaik.pki.revocation;

import java.util.Date;

/**
 * Status "Valid": the certificate is not revoked at the concerned date.
 */
public class Valid extends CertificateStatus {

  public Valid(Date concernedDate) {
    super("Valid", concernedDate);
  }
}
