package iaik.server.modules.xmlverify;

import java.util.List;

/**
 * The validation result of the signer certificate.
 */
public interface CertificateValidationResult {

  public static final Integer TRUSTED = Integer.valueOf(0);
  public static final Integer UNTRUSTED_NO_TRUSTED_ROOT = Integer.valueOf(1);
  public static final Integer UNTRUSTED_OUTSIDE_VALIDITY_PERIOD = Integer.valueOf(2);
  public static final Integer UNTRUSTED_REVOCATION_STATUS_UNKOWN = Integer.valueOf(3);
  public static final Integer UNTRUSTED_REVOKED = Integer.valueOf(4);
  public static final Integer UNTRUSTED_REVOCATION_STATUS_ON_HOLD = Integer.valueOf(5);

  /** The certificate chain, signer certificate first. */
  public List getCertificateChain();

  /** One of the codes above. */
  public Integer getValidationResultCode();

  public boolean isQualifiedCertificate();

  public boolean isPublicAuthorityCertificate();

  /** The public authority code, or <code>null</code>. */
  public String getPublicAuthorityID();
}
