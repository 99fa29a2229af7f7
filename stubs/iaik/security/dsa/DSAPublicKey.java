// Stands in for the maker's crypto-toolkit class iaik.security.dsa.DSAPublicKey (toolkit not available):
// a DSA public key whose domain parameters may be absent (inherited from the issuer's key).
package iaik.security.dsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * A DSA public key; {@link #getParams()} is null when the key carries no domain parameters.
 */
public class DSAPublicKey implements java.security.interfaces.DSAPublicKey {

  protected BigInteger y_;

  protected DSAParams params_;

  /**
   * @param y the public value
   * @param params the domain parameters, may be null
   */
  public DSAPublicKey(BigInteger y, DSAParams params) {
    y_ = y;
    params_ = params;
  }

  public BigInteger getY() {
    return y_;
  }

  public DSAParams getParams() {
    return params_;
  }

  public String getAlgorithm() {
    return "DSA";
  }

  public String getFormat() {
    return "X.509";
  }

  /** The DER encoded SubjectPublicKeyInfo. */
  public byte[] getEncoded() {
    try {
      return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa, params_ == null ? null
          : new DSAParameter(params_.getP(), params_.getQ(), params_.getG())), new ASN1Integer(y_)).getEncoded();
    } catch (IOException e) {
      return null;
    }
  }
}
