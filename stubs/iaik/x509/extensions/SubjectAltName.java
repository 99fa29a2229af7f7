// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.SubjectAltName (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The subject alternative name extension (RFC 3280 4.2.1.7).
 */
public class SubjectAltName {

  public static final ObjectID oid = new ObjectID("2.5.29.17");

  protected GeneralNames generalNames_;

  /** @param value the DER encoded extension value */
  public SubjectAltName(byte[] value) throws IOException {
    generalNames_ = GeneralNames.getInstance(ASN1Primitive.fromByteArray(value));
  }

  /** The names as BouncyCastle GeneralNames. */
  public GeneralNames getGeneralNames() {
    return generalNames_;
  }
}
