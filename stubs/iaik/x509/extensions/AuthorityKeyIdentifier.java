// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.AuthorityKeyIdentifier (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The authority key identifier extension (RFC 3280 4.2.1.1).
 */
public class AuthorityKeyIdentifier {

  public static final ObjectID oid = new ObjectID("2.5.29.35");

  protected byte[] keyIdentifier_;

  /** @param value the DER encoded extension value */
  public AuthorityKeyIdentifier(byte[] value) throws IOException {
    keyIdentifier_ = org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(ASN1Primitive.fromByteArray(value))
        .getKeyIdentifier();
  }

  /** The key identifier, null if absent. */
  public byte[] getKeyIdentifier() {
    return keyIdentifier_;
  }
}
