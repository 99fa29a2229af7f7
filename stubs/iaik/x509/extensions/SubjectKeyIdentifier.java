// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.SubjectKeyIdentifier (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The subject key identifier extension (RFC 3280 4.2.1.2).
 */
public class SubjectKeyIdentifier {

  public static final ObjectID oid = new ObjectID("2.5.29.14");

  protected byte[] keyIdentifier_;

  /** @param value the DER encoded extension value */
  public SubjectKeyIdentifier(byte[] value) throws IOException {
    keyIdentifier_ = ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(value)).getOctets();
  }

  /** The key identifier. */
  public byte[] get() {
    return keyIdentifier_;
  }
}
