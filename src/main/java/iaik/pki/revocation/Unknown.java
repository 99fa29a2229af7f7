package iaik.pki.revocation;

import java.util.Date;

/**
 * Status "Unknown" with the reason why the status could not be determined.
 */
public class Unknown extends CertificateStatus implements RevocationStatusUnknown {

  protected String unknownReason_;

  public Unknown(Date concernedDate, String unknownReason) {
    super("Unknown", concernedDate);
    unknownReason_ = unknownReason;
  }

  public String getUnknownReason() {
    return unknownReason_;
  }

  public String toString() {
    return super.toString() + " (" + unknownReason_ + ")";
  }
}
