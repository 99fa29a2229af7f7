package iaik.pki.revocation;

import java.security.PublicKey;

/**
 * Whether a CRL issuer is trusted, and its public key.
 */
public class TrustResult {

  protected boolean trusted_;

  protected PublicKey publicKey_;

  public TrustResult(boolean trusted, PublicKey publicKey) {
    trusted_ = trusted;
    publicKey_ = publicKey;
  }

  public boolean isCertificateTrusted() {
    return trusted_;
  }

  /**
   * The key to verify the CRL with (domain parameters inherited).
   */
  public PublicKey getPublicKey() {
    return publicKey_;
  }
}
