// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.InhibitAnyPolicy (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The inhibit anyPolicy extension (RFC 3280 4.2.1.15).
 */
public class InhibitAnyPolicy {

  public static final ObjectID oid = new ObjectID("2.5.29.54");

  protected int skipCerts_;

  /** @param value the DER encoded extension value */
  public InhibitAnyPolicy(byte[] value) throws IOException {
    skipCerts_ = ASN1Integer.getInstance(ASN1Primitive.fromByteArray(value)).intValueExact();
  }

  public int getSkipCerts() {
    return skipCerts_;
  }
}
