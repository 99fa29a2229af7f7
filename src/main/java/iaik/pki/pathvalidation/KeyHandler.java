package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.security.dsa.DSAPublicKey;
import iaik.x509.X509Certificate;

import java.security.PublicKey;
import java.security.interfaces.DSAKey;

/**
 * Gives the working keys of a chain validation.
 */
class KeyHandler {

  /** The key of the trust anchor. */
  static PublicKey getInitKey(X509Certificate trustAnchor, ValidationConfiguration configuration,
      TransactionId tid) {
    return trustAnchor.getPublicKey();
  }

  /** The key, or, for a DSA key without parameters, the key with the parameters of the issuer's DSA key. */
  static PublicKey getKey(PublicKey key, PublicKey issuerKey, TransactionId tid) {
    if (key instanceof DSAPublicKey && ((DSAPublicKey) key).getParams() == null && issuerKey instanceof DSAKey) {
      return new DSAPublicKey(((DSAPublicKey) key).getY(), ((DSAKey) issuerKey).getParams());
    }
    return key;
  }
}
