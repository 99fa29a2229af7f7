// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.KeyUsage (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The key usage extension (RFC 3280 4.2.1.3).
 */
public class KeyUsage {

  public static final ObjectID oid = new ObjectID("2.5.29.15");

  /** the keyCertSign bit of {@link #get()} */
  public static final int KEY_CERT_SIGN = 0x04;

  protected int usage_;

  /** @param value the DER encoded extension value */
  public KeyUsage(byte[] value) throws IOException {
    usage_ = ASN1BitString.getInstance(ASN1Primitive.fromByteArray(value)).intValue();
  }

  /** The usage bits set: digitalSignature 0x80, ..., keyCertSign 0x04, ..., decipherOnly 0x8000. */
  public int get() {
    return usage_;
  }
}
