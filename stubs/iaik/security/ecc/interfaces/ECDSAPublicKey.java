// Stands in for the maker's crypto-toolkit interface iaik.security.ecc.interfaces.ECDSAPublicKey
// (toolkit not available). The JDK's EC keys always carry their parameters and don't implement it.
package iaik.security.ecc.interfaces;

import java.security.PublicKey;
import java.security.spec.ECParameterSpec;

/**
 * An ECDSA public key whose domain parameters may be absent.
 */
public interface ECDSAPublicKey extends PublicKey {

  /** The domain parameters, null if absent. */
  ECParameterSpec getParameter();
}
