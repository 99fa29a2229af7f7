// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.KeyUsage (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The key usage extension (RFC 3280 4.2.1.3); {@link #get()} is a mask of the constants.
 */
public class KeyUsage {

  public static final ObjectID oid = new ObjectID("2.5.29.15");

  public static final int DIGITAL_SIGNATURE = 0x80;
  public static final int NON_REPUDIATION = 0x40;
  public static final int KEY_ENCIPHERMENT = 0x20;
  public static final int DATA_ENCIPHERMENT = 0x10;
  public static final int KEY_AGREEMENT = 0x08;
  public static final int KEY_CERT_SIGN = 0x04;
  public static final int CRL_SIGN = 0x02;
  public static final int ENCIPHER_ONLY = 0x01;
  public static final int DECIPHER_ONLY = 0x8000;

  protected int usage_;

  /** @param value the DER encoded extension value */
  public KeyUsage(byte[] value) throws IOException {
    usage_ = ASN1BitString.getInstance(ASN1Primitive.fromByteArray(value)).intValue();
  }

  /** The usage bits set, as mask of the constants. */
  public int get() {
    return usage_;
  }
}
